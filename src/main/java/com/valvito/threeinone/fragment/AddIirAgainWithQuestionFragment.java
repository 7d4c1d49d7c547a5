/*
 * Shows a static page titled with the general-question string, whose only interaction is the back
 * row, which pops this page through the host's FragmentChangeCallback. The base class inflates the
 * layout named in initLayout before initView looks up views, and initView registers this fragment
 * as the back row's listener.
 */
package com.valvito.threeinone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

public class AddIirAgainWithQuestionFragment extends BaseFragment {

    private ImageView layout_return;
    private LinearLayout layout_return_ll;
    private TextView layout_title;

    public AddIirAgainWithQuestionFragment(){

    }
    public AddIirAgainWithQuestionFragment(FragmentChangeCallback iCallback){
        this.iCallback = iCallback;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.add_iir_again_with_question;
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_return = getView(R.id.layout_return);
        layout_return.setBackgroundResource(R.mipmap.editor_r);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.addiir_question_general));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_return_ll:
                // Hands the fragment manager that holds this page to the callback, which performs
                // the pop.
                iCallback.popFragmentChange(getFragmentManager());
                break;
        }
    }
}
