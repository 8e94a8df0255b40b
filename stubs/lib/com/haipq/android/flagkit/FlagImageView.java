/*
 * Local stand-in for com.haipq.android.flagkit.FlagImageView (Android-Flag-Kit), which no registry
 * here serves. No flag art: each country code shows as a plain tile in a colour taken from the
 * code, with the code written on it.
 */
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Keeps the last code set and shows it through a CodeDrawable built from its upper-cased text,
 * with null drawn as an empty code; the tile's hue comes from the code's hash, so a given code
 * always gets the same colour.
 */
public class FlagImageView extends AppCompatImageView {

    private String countryCode;

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        setImageDrawable(new CodeDrawable(countryCode == null ? "" : countryCode.toUpperCase()));
    }

    public String getCountryCode() {
        return countryCode;
    }

    private static class CodeDrawable extends Drawable {

        private final String code;
        private final Paint fill = new Paint();
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        CodeDrawable(String code) {
            this.code = code;
            // light tones, so the dark code stays readable on every tile
            float hue = (code.hashCode() & 0x7fffffff) % 360;
            fill.setColor(Color.HSVToColor(new float[]{hue, 0.35f, 0.95f}));
            text.setColor(0xFF202020);
            text.setTextAlign(Paint.Align.CENTER);
            text.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawRect(b, fill);
            text.setTextSize(b.height() * 0.4f);
            canvas.drawText(code, b.exactCenterX(), b.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
