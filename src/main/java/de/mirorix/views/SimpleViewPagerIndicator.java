/*
 * Draws one circle per adapter page, centred in the view, filling the circle for the pager's
 * current item and outlining the others in the map theme's text color. It redraws when a page is
 * selected; refresh covers changes that listener does not report, such as a new page count.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.application.FlavorConfig;

/**
 * One dot per page of a ViewPager, the current page's filled, the others outlined.
 */
public class SimpleViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or adapter the count is 0, so the loop below never touches pager.
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // The radius is a quarter of the height and centres sit two diameters apart. For example,
        // with height 16, width 100 and 3 pages, the radius is 4, the step 16 and the first centre
        // (100 − 32) / 2 = 34.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        paint.setColor(FlavorConfig.getMapTheme().getTextColor());
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == pager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
