package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An item drawn in the camera view: its image with the label above it. It remembers where it was
 * drawn last, so a tap can be matched to it.
 */
public class ArOverlayItem extends ArItem {

  private final Bitmap bitmap;
  private final Paint textPaint;
  private final RectF bounds = new RectF();

  /**
   * @param iconResId a drawable for the image, or -1 to use the given bitmap
   */
  public ArOverlayItem(Context context, String info, double latitude, double longitude, double altitude, int iconResId,
      Bitmap bitmap, float bearing, float elevation, float distance) {
    super(info, latitude, longitude, altitude, bearing, elevation, distance);
    // Decoded once per item. With -1 the bitmap may be null, and draw then shows only the label.
    this.bitmap = iconResId != -1 ? BitmapFactory.decodeResource(context.getResources(), iconResId) : bitmap;
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(Color.WHITE);
    // 14 scaled pixels, so the label follows the user's font size setting.
    textPaint.setTextSize(14f * context.getResources().getDisplayMetrics().scaledDensity);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  /** Draws the image centred on x with its foot at y, and the label above it. */
  public void draw(Canvas canvas, float x, float y) {
    float width = bitmap != null ? bitmap.getWidth() : 0;
    float height = bitmap != null ? bitmap.getHeight() : 0;
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, x - width / 2f, y - height, null);
    }
    // The baseline is raised by the descent so the lowest pixels of the label touch the top of the
    // image.
    float textY = y - height - textPaint.descent();
    canvas.drawText(getInfo(), x, textY, textPaint);
    float textWidth = textPaint.measureText(getInfo());
    // The hit area spans the wider of image and label, from the label top (ascent is negative)
    // down to y.
    bounds.set(x - Math.max(width, textWidth) / 2f, textY + textPaint.ascent(), x + Math.max(width, textWidth) / 2f, y);
  }

  /**
   * False until the first draw, since the bounds start empty.
   */
  public boolean contains(float x, float y) {
    return bounds.contains(x, y);
  }
}
