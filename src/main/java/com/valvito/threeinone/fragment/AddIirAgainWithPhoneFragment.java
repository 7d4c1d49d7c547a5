/*
 * Shows a page with a title and a phone number. Tapping the number row opens the dialer with that
 * number filled in, and tapping the back row pops this page through the host's callback. initView
 * wires both rows to this fragment's onClick and fills the title, so onClick can rely on phone_tv
 * being set.
 */
package com.valvito.threeinone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

public class  AddIirAgainWithPhoneFragment extends BaseFragment{

    private ImageView layout_return;
    private LinearLayout layout_return_ll;
    private TextView layout_title;
    private TextView phone;
    private TextView phone_tv;

    public AddIirAgainWithPhoneFragment(){

    }
    public AddIirAgainWithPhoneFragment(FragmentChangeCallback iCallback){
        this.iCallback = iCallback;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.add_iir_again_with_phone;
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_return = getView(R.id.layout_return);
        layout_return.setBackgroundResource(R.mipmap.editor_r);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.addiir_phone_with));
        phone = getView(R.id.phone, this);
        phone_tv = getView(R.id.phone_tv);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_return_ll:
                iCallback.popFragmentChange(getFragmentManager());
                break;
            case R.id.phone:
                // The number dialed is whatever text phone_tv shows at the moment of the tap, read
                // fresh on each click.
                diallPhone(phone_tv.getText().toString());
                break;
        }
    }
    public void diallPhone(String number) {
        // The DIAL action only opens the dialer with the number prefilled; the user still places
        // the call, so no call permission is involved.
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + number));
        startActivity(phoneIntent);
    }
}
