/*
 * Shows a tip page with four tappable rows, all routed to onClick. Back closes the whole host
 * activity with no result set, while the again row closes it after setting result code 1, so the
 * activity that started it can tell the two apart. The question and phone rows open
 * AddIirAgainWithQuestionFragment and AddIirAgainWithPhoneFragment through the host's callback,
 * each with an empty bundle.
 */
package com.valvito.threeinone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

public class AddIirTipDevAgainFragment extends BaseFragment {

    private TextView again_tv;
    private ImageView layout_return;
    private LinearLayout layout_return_ll;
    private TextView phone_with;
    private TextView question_general;

    public AddIirTipDevAgainFragment() {

    }

    public AddIirTipDevAgainFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.add_iir_tip_dev_again_fragment;
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_return = getView(R.id.layout_return);
        layout_return.setBackgroundResource(R.mipmap.editor_r);
        again_tv = getView(R.id.again_tv, this);
        question_general = getView(R.id.question_general, this);
        phone_with = getView(R.id.phone_with, this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return_ll:
                // Finishing without setResult leaves the caller with the default canceled result.
                getActivity().finish();
                break;
            case R.id.again_tv:
                Intent intent = new Intent();
                // The intent carries no extras, so the result code 1 is the only signal the caller
                // receives.
                getActivity().setResult(1, intent);
                getActivity().finish();
                break;
            case R.id.question_general:
                Bundle bundle = new Bundle();
                try {
                    // Any failure while opening the page is printed and swallowed, so the tap
                    // simply leaves this page showing.
                    iCallback.addFragmentChange(this, AddIirAgainWithQuestionFragment.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.phone_with:
                Bundle bundle2 = new Bundle();
                try {
                    iCallback.addFragmentChange(this, AddIirAgainWithPhoneFragment.class, bundle2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
