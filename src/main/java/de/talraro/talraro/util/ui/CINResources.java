package de.talraro.talraro.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;

/**
 * Static access to the app resources. The context is fetched from CINApplication on every call,
 * never cached, because static initializers of other classes call in here.
 */
public class CINResources {

    private static final float MAP_ICON_TEXT_SIZE_DP = 12;
    private static final float MAP_ICON_TIMES_TEXT_SIZE_DP = 11;
    private static final float MAP_ICON_PADDING_DP = 6;
    private static final float MAP_ICON_CORNER_DP = 4;
    private static final float MAP_ICON_ARROW_DP = 8;

    public static String getStringResource(int id) {
        return CINApplication.getContext().getResources().getString(id);
    }

    public static int getColorResource(int id) {
        return ContextCompat.getColor(CINApplication.getContext(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(CINApplication.getContext(), id);
    }

    public static float dpToPx(float dp) {
        return dp * CINApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(float px) {
        return px / CINApplication.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Width in px of the current text of the view, measured with its own paint.
     */
    public static float measureTextWidth(TextView textView) {
        return textView.getPaint().measureText(textView.getText().toString());
    }

    /**
     * Height in px the text takes when wrapped to the given width.
     */
    public static int measureTextHeight(Context context, String text, int textSizePx, int widthPx) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        StaticLayout layout = new StaticLayout(text, paint, widthPx, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return layout.getHeight();
    }

    //==============
    // Map icons
    //==============

    /**
     * Map pin with the cinema name. The highlighted pin (the single cinema on its contact map) is
     * drawn in pink.
     */
    public static Bitmap createMapIconWithCinemaName(String name, boolean eTicket, boolean highlighted) {
        int backgroundColor = highlighted ? getColorResource(R.color.talraro_pink_dark) : getMapIconColor(eTicket);
        return createMapIcon(name, null, backgroundColor);
    }

    /**
     * Map pin with the cinema name and a second line with the next start times.
     */
    public static Bitmap createMapIconWithCinemaName(String name, boolean eTicket, String times) {
        return createMapIcon(name, times, getMapIconColor(eTicket));
    }

    private static int getMapIconColor(boolean eTicket) {
        return eTicket ? getColorResource(R.color.talraro_text_color_cyan) : getColorResource(R.color.talraro_color_cinema);
    }

    /**
     * A rounded label with the text lines, centred over a small arrow whose tip marks the position.
     */
    private static Bitmap createMapIcon(String name, String times, int backgroundColor) {
        float padding = dpToPx(MAP_ICON_PADDING_DP);
        float corner = dpToPx(MAP_ICON_CORNER_DP);
        float arrow = dpToPx(MAP_ICON_ARROW_DP);

        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(getColorResource(R.color.white));
        namePaint.setTextSize(dpToPx(MAP_ICON_TEXT_SIZE_DP));
        namePaint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint timesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timesPaint.setColor(getColorResource(R.color.white));
        timesPaint.setTextSize(dpToPx(MAP_ICON_TIMES_TEXT_SIZE_DP));

        String timesLine = times != null ? times.trim() : "";
        boolean hasTimes = timesLine.length() > 0;

        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        Paint.FontMetrics timesMetrics = timesPaint.getFontMetrics();
        float nameHeight = nameMetrics.descent - nameMetrics.ascent;
        float timesHeight = hasTimes ? timesMetrics.descent - timesMetrics.ascent : 0;

        float textWidth = namePaint.measureText(name);
        if (hasTimes) {
            textWidth = Math.max(textWidth, timesPaint.measureText(timesLine));
        }

        int width = (int) Math.ceil(textWidth + 2 * padding);
        float labelHeight = nameHeight + timesHeight + 2 * padding;
        int height = (int) Math.ceil(labelHeight + arrow);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, width, labelHeight), corner, corner, backgroundPaint);

        Path arrowPath = new Path();
        arrowPath.moveTo(width / 2f - arrow, labelHeight);
        arrowPath.lineTo(width / 2f + arrow, labelHeight);
        arrowPath.lineTo(width / 2f, labelHeight + arrow);
        arrowPath.close();
        canvas.drawPath(arrowPath, backgroundPaint);

        canvas.drawText(name, (width - namePaint.measureText(name)) / 2f, padding - nameMetrics.ascent, namePaint);
        if (hasTimes) {
            canvas.drawText(timesLine, (width - timesPaint.measureText(timesLine)) / 2f, padding + nameHeight - timesMetrics.ascent, timesPaint);
        }

        return bitmap;
    }
}
