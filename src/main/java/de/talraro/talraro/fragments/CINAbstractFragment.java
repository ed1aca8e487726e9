package de.talraro.talraro.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Base class of the fragments that CINFragmentManager pushes over the main screen.
 */
public abstract class CINAbstractFragment extends Fragment {

    private static final float kBLUR_SCALE = 0.25f;
    private static final int kBLUR_RADIUS = 6;

    /**
     * False if no other fragment may be pushed over this one.
     */
    public abstract boolean canBeOverlaid();

    public abstract boolean hideSoftKeyboardOnInit();

    /**
     * True if the activity's options menu must be rebuilt when this fragment is shown.
     */
    public abstract boolean invalidateOptionsMenu();

    public abstract boolean deflateOptionsMenu(MenuInflater inflater, Menu menu);

    /**
     * The toolbar title; null keeps the title of the current page.
     */
    public abstract String getTitle();

    /**
     * Null keeps the current toolbar color.
     */
    public abstract Integer getToolbarBackgroundColor();

    /**
     * Null keeps the current icon colors.
     */
    public abstract Integer getToolbarIconColor();

    /**
     * Null uses the icon color.
     */
    public abstract Integer getToolbarActionColor();

    /**
     * A blurred, scaled-down snapshot of the current screen, drawn synchronously.
     * May throw OutOfMemoryError.
     */
    protected Bitmap createBlurredBitmap() {
        View view = getActivity().getWindow().getDecorView();
        int width = Math.max(1, (int) (view.getWidth() * kBLUR_SCALE));
        int height = Math.max(1, (int) (view.getHeight() * kBLUR_SCALE));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(kBLUR_SCALE, kBLUR_SCALE);
        view.draw(canvas);

        boxBlur(bitmap, kBLUR_RADIUS);
        return bitmap;
    }

    private static void boxBlur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // each pass blurs the rows and transposes, so two passes blur both directions
        blurRowsAndTranspose(pixels, transposed, width, height, radius);
        blurRowsAndTranspose(transposed, pixels, height, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Blurs each row of in (width x height) with a box of 2 * radius + 1 pixels and writes the
     * result transposed into out (height x width).
     */
    private static void blurRowsAndTranspose(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int rowStart = y * width;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[rowStart + clamp(i, width)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                int pixelOut = in[rowStart + clamp(x - radius, width)];
                int pixelIn = in[rowStart + clamp(x + radius + 1, width)];
                a += (pixelIn >>> 24) - (pixelOut >>> 24);
                r += ((pixelIn >> 16) & 0xff) - ((pixelOut >> 16) & 0xff);
                g += ((pixelIn >> 8) & 0xff) - ((pixelOut >> 8) & 0xff);
                b += (pixelIn & 0xff) - (pixelOut & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : index >= length ? length - 1 : index;
    }
}
