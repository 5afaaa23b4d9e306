/*
 * TextView that takes its typeface from a customFont XML attribute, loading fonts/<name> from the
 * app assets. Each constructor calls applyCustomFont; the code-only constructor passes null and
 * keeps the default typeface. It reads the CustomTextView styleable, not the one CustomButton
 * uses, so layouts must use that attribute set.
 */
package org.bramerel.gallery.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import org.bramerel.gallery.R;

public class CustomTextview extends TextView {

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomTextview(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
	        // The TypedArray is requested only when attributes are present and is recycled below.
	        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
	        String fontName = a.getString(R.styleable.CustomTextView_customFont);
	        if (fontName != null) {
	            try {
	                // Example: customFont="Montserrat-Light.otf" resolves to
	                // fonts/Montserrat-Light.otf.
	                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
	                setTypeface(myTypeface);
	            } catch (Exception e) {
	                // A missing or bad font file is logged and the text keeps its current
	                // typeface.
	                e.printStackTrace();
	            }
	        }
	        a.recycle();
        }
    }
}
