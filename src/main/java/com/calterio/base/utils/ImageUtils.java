/*
 * Makes rounded-corner copies of bitmaps.
 */
package com.calterio.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtils {
    /** A new bitmap with rounded corners: top-left, top-right, bottom-right, bottom-left radii. */
    public static Bitmap getRoundCornerBitmap(Bitmap src, float r1, float r2, float r3, float r4) {
        // ARGB_8888 gives the output an alpha channel for the transparent corners, whatever the
        // source's config.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        // Each radius is repeated as the x and y of one corner, in the order addRoundRect's array
        // expects.
        path.addRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()),
                new float[] {r1, r1, r2, r2, r3, r3, r4, r4}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the path was painted; a radius of 0 leaves that
        // corner square.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }
}
