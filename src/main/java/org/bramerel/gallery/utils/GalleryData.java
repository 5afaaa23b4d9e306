/*
 * Holds app-wide state as public static fields: the media, album, section and private lists that
 * MediaUtils fills and sorts, storage paths, string key names, preference names and UI settings.
 * All fields are mutable statics shared across the process, so a change made in one place is seen
 * everywhere else.
 */
package org.bramerel.gallery.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.Album;
import org.bramerel.gallery.model.CustomMedia;
import org.bramerel.gallery.model.CustomMediaPrivate;
import org.bramerel.gallery.model.Section;

public class GalleryData {
	/**
	 * Filled by MediaUtils.loadAlbums with one entry per bucket, sorted by name. A favorites album
	 * is inserted at index 0 when the favorites query returns a list.
	 */
	public static ArrayList<Album> albums = new ArrayList<Album>();  
	public static ArrayList<CustomMedia> mediaList = new ArrayList<CustomMedia>(); //all the loaded media items
		
	/**
	 * Evaluated once when the class loads. It points at a Gallery folder directly under external
	 * storage, not the Pictures/Gallery folder that MediaUtils.getGalleryDirectory creates.
	 */
	public static String galleryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Gallery";
	public static String galleryPathPrefix = galleryPath + "/";
	
	//sort
	public static ArrayList<CustomMedia> sortedMedia = new ArrayList<CustomMedia>();
	
	//keys
	public static String albumNameKey = "INT_albumName";
	public static String albumPositionKey = "INT_albumPosition"; 
	public static String bucketIdKey = "INT_bucketId"; 
	public static String imgPathKey = "INT_imgPath"; 
	public static String mediaIdKey = "INT_mediaID"; 
	public static String positionKey = "INT_position"; 
	
	//ad unit keys
	public static String adUnit1 = "ads1";
	public static String adUnit2 = "ads2";
	public static String adUnit3 = "ads3";
	public static String adUnit4 = "ads4";
	
	//installed key
	public static String installedKey = "installed";
	public static String installCountKey = "installCount";
	public static String prefsName = "MyAppPrfs";
	
	//private gallery
	public static ArrayList<CustomMediaPrivate> privateMedia = new ArrayList<CustomMediaPrivate>();

	/**
	 * Rebuilt by MediaUtils.buildSections as runs of adjacent media that share the same
	 * month-and-year text.
	 */
	public static ArrayList<Section> sections = new ArrayList<Section>();
	
	public static Bitmap placeholderBitmap = null;
	
	/**
	 * Both flags start false, and nothing in this class changes them.
	 */
	public static boolean mediaLoaded = false;
	public static boolean albumsLoaded = false;
	
	public static int gridColumns = 8;
	
	//button colors
	public static int buttonNormalColor = R.color.Button_Normal_Color;
	/**
	 * These hold resource ids, not color values, so they must be resolved through the resources
	 * before use.
	 */
	public static int buttonSelectedColor = R.color.Button_Selected_Color;
	public static int selectedIndex = 0;
}
