/*
 * Lists a home's rooms by name so one can be picked for editing. init takes the list from the
 * "r_info_array" argument and drops entries whose roomId is 0 before the adapter is built on it.
 * Tapping a non-default room opens HomeAddRoomFragment with view_tag 2, and the return bar pops
 * back through iCallback.
 */
package com.valvito.threeinone.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeEditorRoomToEditorFragment extends BaseFragment
{
	public HomeEditorRoomToEditorFragment() {

	}

	/**
	 * The stored callback drives both the room click and the return pop.
	 */
	public HomeEditorRoomToEditorFragment(FragmentChangeCallback iCallback)
	{
		this.iCallback = iCallback;
	}

	private LinearLayout layout_return_ll;
	private TextView layout_title;

	private ArrayList<RoomInfoModel> data;
	private CommonAdapter<RoomInfoModel> adapter;
	private ListView lv;
	private HomeInfoModel iHomeInfo;

	@Override
	protected void initLayout()
	{
		layoutId = R.layout.h_editor_ro_to_editor;
	}

	@Override
	protected void init()
	{
		final Bundle bundle = getArguments();
		// The arguments must carry "r_info_array", otherwise the loop throws NullPointerException.
		// Entries are removed through the iterator so the loop stays valid.
		data = (ArrayList<RoomInfoModel>) bundle.getSerializable("r_info_array");
		for (Iterator<RoomInfoModel> iterator = data.iterator(); iterator.hasNext();) {
			RoomInfoModel value = iterator.next();
			if (value.getRoomId() == 0) {
				iterator.remove();
			}
		}
		iHomeInfo = (HomeInfoModel) bundle.get("home_with_info");
	}

	@Override
	protected void initView()
	{
		layout_return_ll = getView(R.id.layout_return_ll, this);

		// The title is registered for clicks, but onClick's default case ignores it.
		layout_title = getView(R.id.layout_title, this);
		layout_title.setText(SyroraApplication.getStringResources(R.string.h_editor_r_with_r_editor_title));

		lv = getView(R.id.r_lv);
		adapter = new CommonAdapter<RoomInfoModel>(context, data, R.layout.h_editor_ro_to_editor_lv_widget)
		{
			@Override
			public void convert(ViewHolder holder, RoomInfoModel item, int postion)
			{
				TextView title = holder.getView(R.id.h_editor_ro_with_na);
				title.setText(item.getRoomName(HomeEditorRoomToEditorFragment.this.context));
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	protected void initEvent()
	{
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断该点击是否为默认房间
				if (data.get(position).getRoomDefaultType() == 0) {
					// Default rooms (roomDefaultType 0) are skipped, the same rule as
					// HomeEditorFragment's room grid.
					return;
				}
				try {
					Bundle bundle = new Bundle();
					bundle.putSerializable("home_with_info", iHomeInfo);
					bundle.putSerializable("r_info", data.get(position));
					// view_tag 2 together with "r_info" opens the room for editing, matching the
					// grid click in HomeEditorFragment.
					bundle.putInt("view_tag", 2);
					iCallback.addFragmentChange(HomeEditorRoomToEditorFragment.this, HomeAddRoomFragment.class, bundle, "HomeEditorFragment");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layout_return_ll:
				// Pops this fragment through the callback instead of finishing the activity.
				iCallback.popFragmentChange(getFragmentManager());
				break;
			default:
				break;
		}
	}

}
