package com.dormelin.photoapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Bitmaps drawn for the album preview.
 */
public class BitmapUtils {

    /**
     * @return a mutable width x height bitmap filled with backgroundColor, the text wrapped to
     *         the width and centred
     */
    public static Bitmap textAsBitmap(int width, int height, String text, Typeface tf, int textSizePx,
                                      int backgroundColor, int textColor) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(backgroundColor);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(tf);
        paint.setTextSize(textSizePx);
        paint.setColor(textColor);
        StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, bitmap.getWidth(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, (bitmap.getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * @return a new bitmap holding src with rounded corners; src is left as it is
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap src, int radiusPx) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }
}
