/*
 * Loads an image file, whose path arrives in the intent extras, into a crop view. The user can
 * mirror it, rotate it by quarter turns or to an angle chosen on a number picker, and pick an
 * aspect-ratio preset from a horizontal list. The done menu item starts an asynchronous crop. Its
 * callback puts the bitmap into the static GalleryData.placeholderBitmap, sets RESULT_OK and
 * finishes. The field croppedBitmap carries the working image between the Glide load, the flip
 * button and the crop result. The field selectedPosition is shared between the adapter's rows and
 * its click handler.
 */
package org.bramerel.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import me.angrybyte.numberpicker.listener.OnValueChangeListener;
import me.angrybyte.numberpicker.view.ActualNumberPicker;

import org.bramerel.gallery.R;
import org.bramerel.gallery.model.Crop;
import org.bramerel.gallery.utils.GalleryData;
import org.bramerel.gallery.utils.GalleryFactory;

public class CropActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener, OnValueChangeListener {

    /**
     * Alias of this activity, used as the Context for the window, Glide, the dialog and the
     * adapter.
     */
    private Activity activity = CropActivity.this;
    /**
     * Null until Glide delivers the loaded bitmap, then replaced by each flip and finally by the
     * crop result.
     */
    private Bitmap croppedBitmap;
    private LinearLayout flipButton;
    private LinearLayout rotateButton;
    private CropImageView cropImageView;
    private File imageFile;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ActualNumberPicker angleNumberPicker;
    private CropAdapter adapter;
    // Position of the selected aspect-ratio preset, kept as a string
    private String selectedPosition = "0";
    /**
     * Replaced in loadCrops by the factory's presets, so the adapter and its click handler read
     * the same list object.
     */
    private ArrayList<Crop> crops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // Draw an opaque black status bar instead of a translucent one
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }
        // The intent must carry extras holding the image path under GalleryData.imgPathKey,
        // otherwise getExtras() returns null and this line throws.
        imageFile = new File(getIntent().getExtras().getString(GalleryData.imgPathKey));
        // Cleared first, so that after this activity closes the shared bitmap is set only if a
        // crop completed here.
        GalleryData.placeholderBitmap = null;
        // setupViews must run before setupListeners, the Glide load and loadCrops, since all of
        // them use views it looks up.
        setupToolbar();
        setupViews();
        setupListeners();
        // Load the image as a bitmap of at most 900x900 into the crop view
        Glide.with(activity).asBitmap().load(imageFile).into(new SimpleTarget<Bitmap>(900, 900) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Keeping this bitmap is what lets the flip button work; until this callback runs,
                // flipping does nothing.
                croppedBitmap = bitmap;
                cropImageView.setImageBitmap(croppedBitmap);
            }
        });
        loadCrops();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        // The title is a fixed literal rather than a string resource.
        toolbarTitle.setText("Crop Image");
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.recyclerViewCrop);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        cropImageView = findViewById(R.id.cropImageView);
        // Starts as a free-form rectangle without auto zoom; the preset list later toggles the
        // fixed aspect ratio.
        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setAutoZoomEnabled(false);
        cropImageView.setShowCropOverlay(true);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        // This activity receives both crop view callbacks.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        flipButton = findViewById(R.id.flipImage);
        rotateButton = findViewById(R.id.rotateImage);

        angleNumberPicker = findViewById(R.id.angleImage);
        angleNumberPicker.setListener(this);

    }

    private void setupListeners() {
        flipButton.setOnClickListener(new FlipClickListener());
        rotateButton.setOnClickListener(new RotateClickListener());
    }

    // Called when the asynchronous crop has finished
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null error counts as success. Any other value shows a toast and keeps the activity open,
        // so the user can try again.
        if (result.getError() == null) {
            // The shape is set to RECTANGLE in setupViews and not changed in this file, so the
            // returned bitmap is normally used as is.
            croppedBitmap = cropImageView.getCropShape() == CropImageView.CropShape.OVAL ? CropImage.toOvalBitmap(result.getBitmap()) : result.getBitmap();
            // Hand the cropped bitmap back to the caller through shared state
            GalleryData.placeholderBitmap = croppedBitmap;
            setResult(Activity.RESULT_OK);
            finish();
            // Only a request to the runtime to collect garbage, made after the large bitmaps are
            // no longer needed here.
            System.gc();
        } else {
            Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();
        }

    }

    // Called when setting the image URI has finished
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A load error shows a dialog that cannot be cancelled, and its only button closes the
        // activity through FinishClickListener.
        if (error != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new FinishClickListener());
            builder.setCancelable(false);
            builder.show();
        }
    }

    // Called when the angle picker value changes
    @Override
    public void onValueChanged(int oldValue, int newValue) {
        // The picker value is passed as the rotation in degrees, while the rotate button adds 90
        // degrees on each tap.
        cropImageView.setRotatedDegrees(newValue);
    }

    private void loadCrops() {
        // clear empties the old list object, and then the field is pointed at the factory's list,
        // which the new adapter receives.
        crops.clear();
        crops = GalleryFactory.getCropPresets();
        adapter = new CropAdapter(activity, crops);
        recyclerView.setAdapter(adapter);
    }

    // Mirrors the bitmap horizontally
    private Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        // preScale(-1, 1) negates x, so createBitmap returns a new mirrored copy of the same size.
        // The field is set here and again by the caller.
        croppedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        return croppedBitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without a result, so placeholderBitmap stays null after the reset in
                // onCreate.
                onBackPressed();
                result = true;
                break;
            case R.id.menu_done:
                // The crop runs asynchronously, and its result arrives in onCropImageComplete,
                // which finishes the activity on success.
                cropImageView.getCroppedImageAsync();
                result = true;
                break;
            default:
                // Returning false leaves unknown items to other handlers.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so back finishes the activity the same way as the home button.
        super.onBackPressed();
    }

    class FlipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tapping before Glide has delivered the image does nothing.
            if (croppedBitmap == null) {
                return;
            }
            croppedBitmap = flipBitmap(croppedBitmap);
            // The crop view shows the mirrored copy, and later flips mirror it back.
            cropImageView.setImageBitmap(croppedBitmap);
        }
    }

    class RotateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            cropImageView.rotateImage(90);
        }
    }

    public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropViewHolder> {

        Context context;
        ArrayList<Crop> crops;

        public CropAdapter(Context context, ArrayList<Crop> crops) {
            this.crops = crops;
            this.context = context;
        }

        @Override
        public CropAdapter.CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CropViewHolder holder, int position) {
            bindCropHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // One row per preset in the shared list.
            return crops.size();
        }

        public CropViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_crop, parent, false);
            return new CropViewHolder(view);
        }

        public void bindCropHolder(CropViewHolder holder, final int position) {
            // An empty string would mean no selection, with every row drawn in the normal color.
            // The initial "0" highlights the first, free-form preset.
            if (selectedPosition.equals("")) {
                holder.cropImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), GalleryData.buttonNormalColor));
                holder.cropText.setTextColor(ContextCompat.getColor(getApplicationContext(), GalleryData.buttonNormalColor));
            } else {
                // selectedPosition is only ever "0" or String.valueOf(position), so parseInt
                // succeeds. For example, tapping row 2 stores "2", and on rebinding only row 2
                // gets the selected color.
                if (position == Integer.parseInt(selectedPosition)) {
                    holder.cropImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), GalleryData.buttonSelectedColor));
                    holder.cropText.setTextColor(ContextCompat.getColor(getApplicationContext(), GalleryData.buttonSelectedColor));
                } else {
                    holder.cropImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), GalleryData.buttonNormalColor));
                    holder.cropText.setTextColor(ContextCompat.getColor(getApplicationContext(), GalleryData.buttonNormalColor));
                }
            }
            holder.cropImage.setImageResource(crops.get(position).getImage());
            holder.cropText.setText(crops.get(position).getText());
            // Each bind attaches a new listener that keeps the position this row was bound with.
            holder.border.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = String.valueOf(position);
                    // Rebinding every row moves the highlight away from the previously selected
                    // preset.
                    notifyDataSetChanged();
                    // The first preset is free-form; the others fix the aspect ratio
                    if (position == 0) {
                        cropImageView.setFixedAspectRatio(false);
                    } else {
                        cropImageView.setFixedAspectRatio(true);
                        // left and right give width and height of the box; a preset with left 4
                        // and right 3 keeps the box 4 wide for every 3 high.
                        cropImageView.setAspectRatio(crops.get(position).getLeft(), crops.get(position).getRight());
                    }
                }
            });
        }

        public class CropViewHolder extends RecyclerView.ViewHolder {

            TextView cropText;
            ImageView cropImage;
            LinearLayout border;

            /**
             * Looks the row's views up once, so binding does not search the layout again.
             */
            public CropViewHolder(View itemView) {
                super(itemView);
                cropImage = itemView.findViewById(R.id.cropImage);
                cropText = itemView.findViewById(R.id.cropText);
                border = itemView.findViewById(R.id.border);
            }
        }
    }

    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the activity after the image load error, whichever button was pressed.
            finish();
        }
    }

}
