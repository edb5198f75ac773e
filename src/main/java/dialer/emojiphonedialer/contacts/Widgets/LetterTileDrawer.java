/*
 * Paints avatar bitmaps of any size. Each tile starts as a filled circle on a transparent bitmap,
 * and then an icon, white text or the default user image is drawn over it. The colour array is
 * read once from resources in the constructor. One tile paint, one text paint and one bounds
 * rectangle are shared by every call, and each call sets the colour or text size before it draws.
 */
package dialer.emojiphonedialer.contacts.Widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import dialer.emojiphonedialer.contacts.R;

/**
 * Draws round avatar tiles on bitmaps. A tile's colour comes from R.array.letter_tile_colors,
 * picked by a key, so the same key always gives the same colour.
 */
public class LetterTileDrawer {
    private final Context context;
    private final int[] colors;
    private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public LetterTileDrawer(Context context) {
        this.context = context;
        Resources res = context.getResources();
        TypedArray array = res.obtainTypedArray(R.array.letter_tile_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            // An entry that cannot be read as a colour falls back to gray.
            colors[i] = array.getColor(i, Color.GRAY);
        }
        array.recycle();

        tilePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    /**
     * A tile of the given colour with the icon centred, shrunk to fit when larger than the tile.
     */
    public Bitmap getIconTile(int width, int height, int color, Bitmap icon) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = drawCircle(bitmap, color);
        // The scale is capped at 1, so a small icon keeps its size. For a 100x100 tile and a
        // 200x50 icon it is min(1, 0.5, 2) = 0.5, which gives a 100x25 icon.
        float scale = Math.min(1f, Math.min((float) width / icon.getWidth(), (float) height / icon.getHeight()));
        int w = Math.round(icon.getWidth() * scale);
        int h = Math.round(icon.getHeight() * scale);
        // Integer halving centres the icon: for the 100x25 icon on a 100x100 tile the rectangle is
        // (0, 37, 100, 62).
        Rect dst = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        canvas.drawBitmap(icon, null, dst, null);
        return bitmap;
    }

    /**
     * A tile in the key's colour with the letters centred in white.
     */
    public Bitmap getLetterTile(String letters, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = drawCircle(bitmap, pickColor(key));
        // The text size is 40% of the shorter side, e.g. 32 for a 100x80 tile.
        drawCentredText(canvas, letters, Math.min(width, height) * 0.4f, width, height);
        return bitmap;
    }

    /**
     * A tile in the key's colour with the default user image in the middle half.
     */
    public Bitmap getDefaultTile(String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = drawCircle(bitmap, pickColor(key));
        Drawable user = ContextCompat.getDrawable(context, R.drawable.ic_user_default_white);
        // The image fills the middle half, so on a 100x100 tile it spans 25 to 75 on both axes.
        user.setBounds(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
        user.draw(canvas);
        return bitmap;
    }

    /**
     * The letter alone, centred on a transparent bitmap.
     */
    public Bitmap drawLetter(String letter, int textSize, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCentredText(new Canvas(bitmap), letter, textSize, width, height);
        return bitmap;
    }

    private int pickColor(String key) {
        // Masking off the sign bit keeps the index non-negative when the hash code is negative.
        // With eight colours, a key whose hash is 97 picks entry 97 % 8 = 1.
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }

    private Canvas drawCircle(Bitmap bitmap, int color) {
        Canvas canvas = new Canvas(bitmap);
        tilePaint.setColor(color);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The radius is half the shorter side, so a non-square bitmap gets a circle that touches
        // its two nearer edges and leaves the corners transparent.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, tilePaint);
        return canvas;
    }

    private void drawCentredText(Canvas canvas, String text, float textSize, int width, int height) {
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // exactCenterY is the glyphs' vertical centre relative to the baseline and is negative for
        // text above it, so subtracting it moves the baseline down until the glyphs sit centred on
        // the middle line.
        canvas.drawText(text, width / 2f, height / 2f - bounds.exactCenterY(), textPaint);
    }
}
