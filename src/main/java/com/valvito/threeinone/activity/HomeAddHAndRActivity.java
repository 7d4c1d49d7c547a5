/*
 * Hosts HomeWithRoomFragment in a dialog-style layout pinned to the bottom centre of the screen.
 * It also owns the room list that the fragment reaches through getRInfoArray, which starts empty
 * and lives as long as the activity.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.HomeWithRoomFragment;
import com.valvito.threeinone.model.RoomInfoModel;

import java.util.ArrayList;

public class HomeAddHAndRActivity extends BaseActivity {
    private ArrayList<RoomInfoModel> rInfoArray = new ArrayList<>();

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_dialog_general;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction ta = fr.beginTransaction();
        // replace rather than add, so running onCreate again after recreation swaps in a fresh
        // fragment instead of stacking a second one.
        ta.replace(R.id.inflater_id_fl, new HomeWithRoomFragment(this));
        ta.commit();
    }

    /**
     * Returns the field itself, so changes the fragment makes to the list show up here directly.
     */
    public ArrayList<RoomInfoModel> getRInfoArray() {
        return rInfoArray;
    }

    @Override
    protected void initEvent() {

    }
}
