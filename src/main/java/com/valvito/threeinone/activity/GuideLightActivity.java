/*
 * Shows a titled web page in a WebView. The page address and the title come from the launching
 * Intent extras "u_guide_url" and "u_guide_q". They are read during initLayout, so both fields are
 * set before initView writes the title and loads the page. Tapping the return row finishes the
 * activity.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;

public class GuideLightActivity extends BaseActivity {
    private LinearLayout layout_return_ll;
    private TextView layout_title;
    private WebView wv;
    private String url;
    private String title;
    @Override
    protected void initLayout() {
        layoutId = R.layout.guide_light;
        getIntentData();
    }
    private void getIntentData() {
        Intent it = getIntent();
        url = it.getStringExtra("u_guide_url");
        title = it.getStringExtra("u_guide_q");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_return_ll){
            this.finish();
        }
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll,this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(title);
        // Only non-Chinese text gets a new size, taken from the ft_word_15 dimension and converted
        // from pixels to sp.
        if(!bIsZh){
            layout_title.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_15)));
        }
        wv = getView(R.id.guide_wv);
        wv.loadUrl(url);
    }

    @Override
    protected void initEvent() {
    }

}
