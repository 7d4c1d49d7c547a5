// Stand-in for the indicator library's Indicator (com.shizhefei.view.indicator), which no registry
// serves: a row of tabs built from an adapter, one of them selected, that follows a pager's scrolling.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    /**
     * Rebuilds the tabs from the adapter.
     */
    void notifyDataSetChanged();

    /**
     * Selects a tab without telling the item-selected listener. Out-of-range values are clamped;
     * with no tabs nothing is selected.
     */
    void setCurrentItem(int item, boolean anim);

    /**
     * The selected tab, or -1 when there are no tabs.
     */
    int getCurrentItem();

    /**
     * Pager scroll progress: position is the page at the left edge, positionOffset how far the next
     * page has come in (0 to 1).
     */
    void onPageScrolled(int position, float positionOffset);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

    interface IndicatorAdapter {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Told when a tap selects a tab.
     */
    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /**
     * Told first of a tab tap. Returning true consumes the tap, so the tab is not selected.
     */
    interface OnIndicatorItemClickListener {
        boolean onItemClick(View clickItemView, int position);
    }

    /**
     * Styles a tab for how far it is selected, from 0 (not selected) to 1 (selected).
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }
}
