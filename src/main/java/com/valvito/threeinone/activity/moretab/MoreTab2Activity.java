/*
 * Shows sixteen ordinal-labelled tabs in a scrolling indicator above a ViewPager, with a
 * MoreFragment for each page. onCreate looks up the views in initView before initData, because
 * initData builds one fragment per label, styles the indicator and attaches MyAdapter. MyAdapter
 * serves labels and fragments by the same position index.
 */
package com.valvito.threeinone.activity.moretab;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class MoreTab2Activity extends FragmentActivity {

    private ScrollIndicatorView scrollIndicatorView;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moretab2);
        initView();
        initData();

    }

    private void initData() {

        // One fragment per label, so fragments index i matches versions[i] and getCount.
        fragments = new ArrayList<>();

        for (int i = 0; i < versions.length; i++) {
            fragments.add(new MoreFragment());
        }

        // The selected tab text is 0xff2196f3 at size 15.599999 and the other tabs are gray at 12;
        // the 4 passed to ColorBar sets the underline height.
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196f3, Color.GRAY).setSize(15.599999f,12));
        scrollIndicatorView.setScrollBar(new ColorBar(MoreTab2Activity.this, 0xff2196f3, 4));
        // Keeps two pages on each side of the current one alive, rather than the default of one.
        viewPager.setOffscreenPageLimit(2);// 最小缓存
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));


    }

    private void initView() {
        viewPager = findViewById(R.id.moretab_viewPager);
        scrollIndicatorView = findViewById(R.id.moretab_indicator);
    }


    /**
     * Tab labels; their count sets both the size of the fragment list and getCount.
     */
    private String[] versions = new String[]{"第一", "第二", "第三", "第四", "第五", "第六", "第七", "第八", "第九", "第十", "第十一", "第十二", "第十三", "第十四", "第十五", "第十六"};

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return versions.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses the recycled tab view when one is given; R.layout.tab_top must inflate to a
            // TextView for the cast below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(versions[position]);
            // Example: a label measured at 60 px becomes 78 px, plus 8 dp converted to pixels.
            textView.setWidth(((int) (getTextWidth(textView) * 1.3f)+ DisplayUtil.dipToPix(getApplicationContext(),8))  );// 设置标签的宽度
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // Returns the prebuilt fragment, and each call replaces its arguments with a Bundle
            // whose intent_int_index is the page position.
            final Fragment fragment = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("intent_int_index", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        // 得到控件自适应后的真实宽度
        private int getTextWidth(TextView textView) {
            // A null view measures 0.
            if (textView == null)
                return 0;
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width equals bounds.right, the rightmost painted pixel from the text
            // origin. It is measured with the view's own Paint, so its text size applies.
            return bounds.left + bounds.width();
        }

    }


}
