// Stand-in for the indicator library's ColorBar (com.shizhefei.view.indicator.slidebar), which no
// registry serves: a solid bar drawn along the bottom of the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;

    /**
     * height is in pixels.
     */
    public ColorBar(Context context, int color, int height) {
        this.height = height;
        paint.setColor(color);
    }

    /**
     * Width in pixels, centred under the tab. Until it is set the bar is as wide as the tab.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Draws the bar under a tab that spans tabLeft to tabLeft + tabWidth, with its lower edge at
     * bottom.
     */
    public void draw(Canvas canvas, float tabLeft, float tabWidth, int bottom) {
        float w = width > 0 ? width : tabWidth;
        float left = tabLeft + (tabWidth - w) / 2;
        canvas.drawRect(left, bottom - height, left + w, bottom, paint);
    }
}
