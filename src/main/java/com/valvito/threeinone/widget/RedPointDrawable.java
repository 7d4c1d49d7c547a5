/*
 * Wraps an optional inner drawable, keeping it at its intrinsic size, clipped to the bounds and
 * placed by gravity. When showRedPoint is set it also paints a filled red circle in the top right
 * corner of that placed area. drawRect is the shared state: onBoundsChange and setGravity
 * recompute it and give it to the inner drawable as bounds, and draw reads it to place the circle.
 * Alpha reaches both the inner drawable and the circle, while a color filter reaches only the
 * inner drawable.
 */
package com.valvito.threeinone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Draws another drawable at its own size, placed in the bounds by a gravity, and optionally a red
 * point on its top right corner (a "something new" marker).
 */
public class RedPointDrawable extends Drawable {

    private final Drawable drawable;
    private final Paint paint;
    /**
     * Radius of the point in pixels (4 dp).
     */
    private final float radius;
    private int gravity = Gravity.CENTER;
    private boolean showRedPoint = false;
    private final Rect drawRect = new Rect();

    public RedPointDrawable(Context context, Drawable drawable) {
        this.drawable = drawable;
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // The bounds have not changed here, so onBoundsChange will not run; without this call the
        // inner drawable would keep its old placement.
        updateDrawRect(getBounds());
        invalidateSelf();
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateDrawRect(bounds);
    }

    private void updateDrawRect(Rect bounds) {
        if (drawable == null) {
            drawRect.set(bounds);
            return;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // a drawable without own size fills the bounds
        if (w < 0) w = bounds.width();
        if (h < 0) h = bounds.height();
        // Example: a 48x48 icon in bounds (0,0,100,60) with CENTER gives drawRect (26,6,74,54);
        // the min keeps a larger icon inside the bounds.
        Gravity.apply(gravity, Math.min(w, bounds.width()), Math.min(h, bounds.height()), bounds, drawRect);
        drawable.setBounds(drawRect);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (showRedPoint) {
            // The centre sits one radius in from the right and top edges, so the whole circle
            // stays inside drawRect.
            canvas.drawCircle(drawRect.right - radius, drawRect.top + radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable == null ? -1 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) drawable.setAlpha(alpha);
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) drawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
