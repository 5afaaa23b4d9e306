package org.bramerel.gallery.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	/** Creates a new {@code TypefaceSpan} wrapping the specified {@code Typeface}.
	 *
	 * @param family The font family for this typeface.  Examples include
	 * "monospace", "serif", and "sans-serif"
	 * @param type The typeface to use. */
	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypefaceStyle(ds, typeface);

	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypefaceStyle(paint, typeface);
	}

	private static void applyTypefaceStyle(Paint paint, Typeface tf) {
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();

		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(tf);
	}

}
