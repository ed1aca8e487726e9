/*
 * Shows a remote poster in an ImageView clipped to the outline of a mask drawable. Glide loads the
 * image as a bitmap, and the overridden setResource passes it through createMaskedBitmap before
 * the view receives it.
 */
package de.talraro.talraro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class TicketUtil {

    /**
     * Loads the poster and shows it cut to the ticket shape: the poster is scaled to the size of the
     * mask bitmap and only the pixels where the mask is opaque are kept.
     */
    public static void drawTicket(final Context context, String imageUrl, ImageView target, final int maskDrawableRes) {
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .into(new BitmapImageViewTarget(target) {
                    @Override
                    protected void setResource(Bitmap poster) {
                        super.setResource(createMaskedBitmap(context, poster, maskDrawableRes));
                    }
                });
    }

    private static Bitmap createMaskedBitmap(Context context, Bitmap poster, int maskDrawableRes) {
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskDrawableRes);

        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A null source rect stretches the whole poster into the mask's bounds without keeping its
        // aspect ratio: a 600x900 poster drawn with a 300x200 mask is squeezed to 300x200.
        canvas.drawBitmap(poster, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);

        // DST_IN keeps the poster only where the mask is opaque and scales its alpha by the mask's
        // alpha, so transparent mask pixels become holes; the ARGB_8888 result is needed to hold
        // that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);

        // Only the freshly decoded mask is recycled; the poster is left to Glide.
        mask.recycle();
        return result;
    }
}
