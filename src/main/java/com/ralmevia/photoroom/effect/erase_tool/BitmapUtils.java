package com.ralmevia.photoroom.effect.erase_tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 20dp at density 2.625 is 52.5, which gives 53.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The resource stretched to exactly width x height. */
    public static Bitmap loadScaledBitmap(Context context, int resId, int width, int height) {
        return Bitmap.createScaledBitmap(loadBitmap(context, resId), width, height, true);
    }

    /** Scales the bitmap, keeping its aspect, to the largest size that fits inside width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio keeps both sides inside the box: 200x100 into 320x320 gives scale 1.6,
        // so 320x160.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is kept at least 1px, since a scaled bitmap cannot have a zero side.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Gives, at the original's size, the original's pixels where the edited bitmap keeps them and
     * transparency where it was erased.
     */
    public static Bitmap mergeBitmaps(Bitmap original, Bitmap edited) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the original's pixels weighted by the edited bitmap's alpha, so soft erased
        // edges fade instead of cutting hard.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The edited bitmap is stretched to cover the original exactly, whatever its own size; a
        // 320px editor image lands on an 80px original.
        canvas.drawBitmap(edited, null, new Rect(0, 0, original.getWidth(), original.getHeight()), paint);
        return result;
    }
}
