package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The view over the camera image: each item is drawn where it lies in the field of view of the
 * camera, turned to the heading and tilted by the pitch of the device.
 */
public class ArView extends View {

  /** Field of view of the camera in degrees. */
  public static final float HORIZONTAL_VIEW_ANGLE = 60f;
  public static final float VERTICAL_VIEW_ANGLE = 45f;

  public interface OnItemClickListener {
    void onItemClick(ArOverlayItem item);
  }

  private final List<ArOverlayItem> items = new ArrayList<ArOverlayItem>();
  private float heading;
  // an upright device looks at the horizon
  private float pitch = -90f;
  private OnItemClickListener listener;

  public ArView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Items that are not ArOverlayItem cannot be drawn and are dropped. The given order is kept,
   * which is nearest first from ArDataSource.
   */
  public void setItems(List<ArItem> newItems) {
    items.clear();
    for (ArItem item : newItems) {
      if (item instanceof ArOverlayItem) {
        items.add((ArOverlayItem) item);
      }
    }
    invalidate();
  }

  public List<ArOverlayItem> getItems() {
    return items;
  }

  public void setOrientation(float heading, float pitch) {
    this.heading = heading;
    this.pitch = pitch;
    invalidate();
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /** The items in the field of view, farthest first, so nearer ones are drawn over them. */
  public List<ArOverlayItem> getVisibleItems() {
    List<ArOverlayItem> visible = new ArrayList<ArOverlayItem>();
    // Walks backwards, so a nearest-first list yields farthest first.
    for (int i = items.size() - 1; i >= 0; i--) {
      if (project(items.get(i), heading, pitch, getWidth(), getHeight()) != null) {
        visible.add(items.get(i));
      }
    }
    return visible;
  }

  /**
   * Where the item appears on a screen of the given size, or null when it lies outside the
   * horizontal field of view.
   */
  public static PointF project(ArItem item, float heading, float pitch, int width, int height) {
    // bearing relative to the heading, in -180..180
    float relative = ((item.getBearing() - heading) % 360f + 540f) % 360f - 180f;
    // Java's % keeps the sign of its left side, so 540 is added before the second %. E.g. bearing
    // 10 at heading 350 gives 20.
    if (Math.abs(relative) > HORIZONTAL_VIEW_ANGLE / 2f) {
      return null;
    }
    // Pitch -90 means the device is upright and the camera looks at elevation 0.
    float cameraElevation = -(pitch + 90f);
    // ±30 degrees map to the screen edges. E.g. 15 degrees on a 1080 px wide screen gives x = 810.
    float x = width / 2f + relative / HORIZONTAL_VIEW_ANGLE * width;
    // There is no vertical check, so items above or below the view get a y outside the screen.
    float y = height / 2f - (item.getElevation() - cameraElevation) / VERTICAL_VIEW_ANGLE * height;
    return new PointF(x, y);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (ArOverlayItem item : getVisibleItems()) {
      PointF point = project(item, heading, pitch, getWidth(), getHeight());
      // Never null here, because the visible list was built with the same heading, pitch and size.
      item.draw(canvas, point.x, point.y);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // All events are consumed, so the view keeps receiving the gesture up to ACTION_UP.
    if (event.getAction() != MotionEvent.ACTION_UP) {
      return true;
    }
    List<ArOverlayItem> visible = getVisibleItems();
    // the nearest item drawn at the touch wins
    for (int i = visible.size() - 1; i >= 0; i--) {
      // Matches against the bounds from the last draw.
      if (visible.get(i).contains(event.getX(), event.getY())) {
        if (listener != null) {
          listener.onItemClick(visible.get(i));
        }
        break;
      }
    }
    return true;
  }
}
