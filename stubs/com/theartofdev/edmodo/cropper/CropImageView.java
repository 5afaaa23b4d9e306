// Stand-in for the image cropper view, with the members CropActivity calls. It shows the rotated image
// with a centred crop window (the whole image, or the largest window of the fixed ratio; no dragging) and crops to it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class CropImageView extends View {

    public enum CropShape { RECTANGLE, OVAL }

    // ON_TOUCH shows the guidelines only while the window is dragged, which this view does not offer
    public enum Guidelines { OFF, ON_TOUCH, ON }

    // CENTER_INSIDE fits the image into the view but never enlarges it
    public enum ScaleType { FIT_CENTER, CENTER_INSIDE }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    // This view only takes bitmaps, so this listener is never called
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    // The error is null on success
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Bitmap rotatedBitmap;
    private int degrees;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean showCropOverlay = true;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private OnCropImageCompleteListener cropCompleteListener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    // The window never moves, so there is nothing to zoom to.
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    // Only loading an image from a Uri reports here, and this view takes bitmaps only.
    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropCompleteListener = listener;
    }

    // The rotation is kept, so a replaced (e.g. flipped) bitmap shows at the same angle.
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotatedBitmap = null;
        invalidate();
    }

    public void rotateImage(int degrees) {
        setRotatedDegrees(this.degrees + degrees);
    }

    public void setRotatedDegrees(int degrees) {
        this.degrees = (degrees % 360 + 360) % 360;
        rotatedBitmap = null;
        invalidate();
    }

    // The ratio that setFixedAspectRatio(true) enforces
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    // Crops the rotated image to the window on the main thread and reports to the crop listener.
    public void getCroppedImageAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    if (bitmap == null) {
                        throw new IllegalStateException("No image to crop");
                    }
                    Bitmap image = getRotatedBitmap();
                    Rect window = getCropWindow(image.getWidth(), image.getHeight());
                    cropped = Bitmap.createBitmap(image, window.left, window.top, window.width(), window.height());
                } catch (Exception e) {
                    error = e;
                }
                if (cropCompleteListener != null) {
                    cropCompleteListener.onCropImageComplete(CropImageView.this, new CropResult(cropped, error));
                }
            }
        });
    }

    private Bitmap getRotatedBitmap() {
        if (rotatedBitmap == null) {
            if (degrees == 0) {
                rotatedBitmap = bitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return rotatedBitmap;
    }

    // The whole image when free; else the largest centred window of the ratio inside it.
    private Rect getCropWindow(int width, int height) {
        int windowWidth = width;
        int windowHeight = height;
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                windowWidth = Math.max(1, Math.round((float) height * aspectX / aspectY));
            } else {
                windowHeight = Math.max(1, Math.round((float) width * aspectY / aspectX));
            }
        }
        int left = (width - windowWidth) / 2;
        int top = (height - windowHeight) / 2;
        return new Rect(left, top, left + windowWidth, top + windowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Bitmap image = getRotatedBitmap();
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        if (scaleType == ScaleType.CENTER_INSIDE) {
            scale = Math.min(scale, 1f);
        }
        float left = (getWidth() - image.getWidth() * scale) / 2;
        float top = (getHeight() - image.getHeight() * scale) / 2;
        RectF shown = new RectF(left, top, left + image.getWidth() * scale, top + image.getHeight() * scale);
        canvas.drawBitmap(image, null, shown, imagePaint);
        if (!showCropOverlay) {
            return;
        }
        Rect window = getCropWindow(image.getWidth(), image.getHeight());
        RectF frame = new RectF(left + window.left * scale, top + window.top * scale,
                left + window.right * scale, top + window.bottom * scale);
        // Dim the image outside the window
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(0x99000000);
        canvas.drawRect(shown.left, shown.top, shown.right, frame.top, overlayPaint);
        canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, overlayPaint);
        canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, overlayPaint);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setStrokeWidth(3f);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(frame, overlayPaint);
        } else {
            canvas.drawRect(frame, overlayPaint);
        }
        if (guidelines == Guidelines.ON) {
            overlayPaint.setStrokeWidth(1f);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, overlayPaint);
                canvas.drawLine(frame.left, y, frame.right, y, overlayPaint);
            }
        }
    }
}
