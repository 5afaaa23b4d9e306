/*
 * Supplies the fixed option lists the UI builds from: security questions, photo-editor controls,
 * filter thumbnails and crop ratios, each as a fresh ArrayList on every call. createGpuFilter
 * turns a filter's position in getFilters into a GPUImage filter. Positions 1 to 7 line up with
 * the named filter classes (1 "Tropic" to TropicFilter through 7 "Fresh" to FreshFilter), 0
 * "Original" with the library's base filter, and the remaining thirteen with lookup images.
 * Reordering or inserting into getFilters therefore needs the same change in the switch.
 */
package org.bramerel.gallery.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.bramerel.gallery.R;
import org.bramerel.gallery.filters.AutumnFilter;
import org.bramerel.gallery.filters.BlackWhiteFilter;
import org.bramerel.gallery.filters.FreshFilter;
import org.bramerel.gallery.filters.LomoFilter;
import org.bramerel.gallery.filters.NashvilleFilter;
import org.bramerel.gallery.filters.TropicFilter;
import org.bramerel.gallery.filters.ValenciaFilter;
import org.bramerel.gallery.model.Control;
import org.bramerel.gallery.model.Crop;
import org.bramerel.gallery.model.Filter;

public class GalleryFactory {

    // SECURITY QUESTIONS
    public static ArrayList<String> getSecurityQuestions() {
        // The order is fixed, so a question's index here is the same on every call.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("What was your childhood nickname?");
        arrayList.add("What is your favorite color?");
        arrayList.add("In which city were you born?");
        arrayList.add("What is your dream job?");
        arrayList.add("What is your favorite movie?");
        return arrayList;
    }

    // PHOTO EDITOR CONTROLS
    public static ArrayList<Control> getControls() {
        // Seven controls in display order, each a drawable paired with its label.
        ArrayList<Control> list = new ArrayList<>();
        list.clear();
        list.add(new Control(R.drawable.btn_filter,"Filter"));
        list.add(new Control(R.drawable.btn_crop,"Crop"));
        list.add(new Control(R.drawable.btn_brightness,"Brightness"));
        list.add(new Control(R.drawable.btn_contrast,"Contrast"));
        list.add(new Control(R.drawable.btn_blur,"Blur"));
        list.add(new Control(R.drawable.btn_saturation,"Saturation"));
        list.add(new Control(R.drawable.btn_hue,"Hue"));
        return list;
    }

    /**
     * Twenty-one entries, so the valid types for createGpuFilter run from 0 to 20, with index 0
     * "Original" mapping to case 0.
     */
    public static ArrayList<Filter> getFilters() {
        ArrayList<Filter> list = new ArrayList<>();
        list.add(new Filter(R.drawable.filter_thumb_1, "Original"));
        list.add(new Filter(R.drawable.filter_thumb_2, "Tropic"));
        list.add(new Filter(R.drawable.filter_thumb_3, "Valencia"));
        list.add(new Filter(R.drawable.filter_thumb_4, "Nashville"));
        list.add(new Filter(R.drawable.filter_thumb_5, "B&W"));
        list.add(new Filter(R.drawable.filter_thumb_6, "Lomo"));
        list.add(new Filter(R.drawable.filter_thumb_7, "Autumn"));
        list.add(new Filter(R.drawable.filter_thumb_8, "Fresh"));
        list.add(new Filter(R.drawable.filter_thumb_9, "Elegance"));
        list.add(new Filter(R.drawable.filter_thumb_10, "Mellow"));
        list.add(new Filter(R.drawable.filter_thumb_11, "Time"));
        list.add(new Filter(R.drawable.filter_thumb_12, "Earlybird"));
        list.add(new Filter(R.drawable.filter_thumb_13, "Dark"));
        list.add(new Filter(R.drawable.filter_thumb_14, "Retro"));
        list.add(new Filter(R.drawable.filter_thumb_15, "Twilight"));
        list.add(new Filter(R.drawable.filter_thumb_16, "Inkwell"));
        list.add(new Filter(R.drawable.filter_thumb_17, "Rise"));
        list.add(new Filter(R.drawable.filter_thumb_18, "Myth"));
        list.add(new Filter(R.drawable.filter_thumb_19, "Soft"));
        list.add(new Filter(R.drawable.filter_thumb_20, "Sweet"));
        list.add(new Filter(R.drawable.filter_thumb_21, "Forest"));
        return list;
    }

    // Types 8 to 20 return the bitmap-based filter loaded with the matching image
    public static GPUImageFilter createGpuFilter(Activity activity, int type) {
        // One lookup filter is built on every call, even when a case from 0 to 7 discards it.
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        // The result starts as lookupFilter, so cases 8 to 20 only load their image. Cases 0 to 7
        // replace it with another filter.
        GPUImageFilter filter = lookupFilter;
        switch (type) {
            case 0:
                filter = new GPUImageFilter();
                break;
            case 1:
                filter = new TropicFilter(activity);
                break;
            case 2:
                filter = new ValenciaFilter(activity);
                break;
            case 3:
                filter = new NashvilleFilter(activity);
                break;
            case 4:
                filter = new BlackWhiteFilter(activity);
                break;
            case 5:
                filter = new LomoFilter(activity);
                break;
            case 6:
                filter = new AutumnFilter(activity);
                break;
            case 7:
                filter = new FreshFilter(activity);
                break;
            case 8:
                // The bitmap is decoded from resources on every call; nothing is cached between
                // calls.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf2));
                break;
            case 9:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf3));
                break;
            case 10:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf6));
                break;
            case 11:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf8));
                break;
            case 12:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf10));
                break;
            case 13:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf11));
                break;
            case 14:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf12));
                break;
            case 15:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf14));
                break;
            case 16:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf17));
                break;
            case 17:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf18));
                break;
            case 18:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf24));
                break;
            case 19:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf28));
                break;
            case 20:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf32));
                break;
            default:
                // Any type outside 0 to 20 yields null, so callers must check the result before
                // applying it.
                filter = null;
                break;
        }
        return filter;
    }

    public static ArrayList<Crop> getCropPresets() {
        ArrayList<Crop> list = new ArrayList<>();
        // The two numbers follow the label order, width part then height part; for example "16:9"
        // is 16, 9 and "9:16" is 9, 16.
        list.add(new Crop(R.drawable.crop_original_btn,"Original",10,10));
        list.add(new Crop(R.drawable.crop_1_1_btn,"1:1",1,1));
        list.add(new Crop(R.drawable.crop_5_4_btn,"5:4",5,4));
        list.add(new Crop(R.drawable.crop_4_5_btn,"4:5",4,5));
        list.add(new Crop(R.drawable.crop_4_3_btn,"4:3",4,3));
        list.add(new Crop(R.drawable.crop_3_4_btn,"3:4",3,4));
        list.add(new Crop(R.drawable.crop_3_2_btn,"3:2",3,2));
        list.add(new Crop(R.drawable.crop_2_3_btn,"2:3",2,3));
        list.add(new Crop(R.drawable.crop_16_9_btn,"16:9",16,9));
        list.add(new Crop(R.drawable.crop_9_16_btn,"9:16",9,16));
        return list;
    }
}
