// Stand-in for the indicator library's ScrollIndicatorView (com.shizhefei.view.indicator), which no
// registry serves: a horizontally scrolling strip of tabs taken from the adapter's views, with a bar
// under the selected tab that follows the pager.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final TabStrip tabStrip;
    private IndicatorAdapter adapter;
    private int selected = -1;
    // Where the bar is, in tabs: 2.5 is half way from tab 2 to tab 3.
    private float barPosition = -1;
    private ColorBar scrollBar;
    private OnTransitionListener onTransitionListener;
    private OnItemSelectedListener onItemSelectedListener;
    private OnIndicatorItemClickListener onIndicatorItemClickListener;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        tabStrip.invalidate();
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        this.onTransitionListener = listener;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        this.onIndicatorItemClickListener = listener;
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /**
     * The old tab at each position is offered back to the adapter as its convertView.
     */
    @Override
    public void notifyDataSetChanged() {
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            oldTabs.add(tabStrip.getChildAt(i));
        }
        tabStrip.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < oldTabs.size() ? oldTabs.get(i) : null;
            View tab = adapter.getView(i, convertView, tabStrip);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(v, position);
                }
            });
            tabStrip.addView(tab);
        }
        setCurrentItem(selected < 0 ? 0 : selected, false);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = tabStrip.getChildCount();
        if (count == 0) {
            selected = -1;
            barPosition = -1;
            tabStrip.invalidate();
            return;
        }
        selected = Math.max(0, Math.min(item, count - 1));
        barPosition = selected;
        updateTabs();
        scrollToTab(selected, anim);
    }

    @Override
    public int getCurrentItem() {
        return selected;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        int count = tabStrip.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        barPosition = position + positionOffset;
        transition(position, 1 - positionOffset);
        if (position + 1 < count) {
            transition(position + 1, positionOffset);
        }
        tabStrip.invalidate();
    }

    private void onTabClick(View tab, int position) {
        if (onIndicatorItemClickListener != null && onIndicatorItemClickListener.onItemClick(tab, position)) {
            return;
        }
        int preSelect = selected;
        setCurrentItem(position, true);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(tab, position, preSelect);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selected);
            transition(i, i == selected ? 1 : 0);
        }
        tabStrip.invalidate();
    }

    private void transition(int position, float selectPercent) {
        if (onTransitionListener != null) {
            onTransitionListener.onTransition(tabStrip.getChildAt(position), position, selectPercent);
        }
    }

    /**
     * Centres the tab once it has been laid out.
     */
    private void scrollToTab(final int position, final boolean anim) {
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabStrip.getChildAt(position);
                if (tab == null) {
                    return;
                }
                int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
                if (anim) {
                    smoothScrollTo(x, 0);
                } else {
                    scrollTo(x, 0);
                }
            }
        });
    }

    /**
     * The row of tabs. It draws the bar over them.
     */
    private class TabStrip extends LinearLayout {

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int count = getChildCount();
            if (scrollBar == null || count == 0 || barPosition < 0) {
                return;
            }
            int index = Math.min((int) barPosition, count - 1);
            float offset = barPosition - index;
            View tab = getChildAt(index);
            View next = getChildAt(Math.min(index + 1, count - 1));
            float left = tab.getLeft() + (next.getLeft() - tab.getLeft()) * offset;
            float width = tab.getWidth() + (next.getWidth() - tab.getWidth()) * offset;
            scrollBar.draw(canvas, left, width, getHeight());
        }
    }
}
