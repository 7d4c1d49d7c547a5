/*
 * Screen for adding a user to a home. A grid lists seven fixed entries, built as RoomInfoModel
 * objects that are all named Haha. The back control pops the fragment, and the QR-code entry opens
 * AddHQRFragment with the same home_with_info value this fragment received. The general-permission
 * entry only shows the to_develop message.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.util.ArrayList;

public class HomeAddUserFragment extends BaseFragment implements View.OnClickListener {
    private TextView layout_title;
    private LinearLayout layout_return_ll;
    private TextView editor_h_twocode;
    private GridView editor_add_user_gv;
    private ArrayList<RoomInfoModel> data;
    private CommonAdapter<RoomInfoModel> adapter;
    /**
     * The home read from the arguments, forwarded unchanged to the QR screen.
     */
    private HomeInfoModel iHomeInfo;

    @SuppressLint("ValidFragment")
    public HomeAddUserFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public HomeAddUserFragment() {
        super();
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.home_add_user;
    }

    @Override
    protected void init() {
        iHomeInfo = (HomeInfoModel) getArguments().getSerializable("home_with_info");
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(context, R.string.h_editor_add_user_title));
        editor_h_twocode = getView(R.id.editor_h_twocode, this);
        // The returned view is not kept; the call only registers this fragment as its click
        // listener, which the third branch of onClick relies on.
        getView(R.id.editor_h_power_general, this);
        editor_add_user_gv = getView(R.id.editor_add_user_gv);
        data = new ArrayList<>();
        // Seven identical entries with no room type or id; the adapter shows only the name.
        for (int i = 0; i < 7; i++) {
            RoomInfoModel hInfo = new RoomInfoModel();
            hInfo.setRoomName("Haha");
            data.add(hInfo);
        }
        adapter = new CommonAdapter<RoomInfoModel>(context, data, R.layout.h_editor_add_user_widget) {
            @Override
            public void convert(ViewHolder h, RoomInfoModel item, int position) {
                TextView h_editor_u_tv = h.getView(R.id.editor_h_r_tv);
                h_editor_u_tv.setText(item.getRoomName(HomeAddUserFragment.this.context));
            }
        };
        editor_add_user_gv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_return_ll) {

            iCallback.popFragmentChange(getFragmentManager());
        } else if (v.getId() == R.id.editor_h_twocode) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("home_with_info", iHomeInfo);
            try {
                // Passes this fragment, the target class and the bundle to the callback. Any
                // exception it throws is only logged, so this screen stays shown.
                iCallback.addFragmentChange(this, AddHQRFragment.class, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.editor_h_power_general) {
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_develop));
        }
    }

    /**
     * Nothing to register beyond the click listeners already set in initView.
     */
    @Override
    protected void initEvent() {

    }


}
