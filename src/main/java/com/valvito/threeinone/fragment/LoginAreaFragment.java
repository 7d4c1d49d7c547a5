/*
 * Shows the area list held in LoginMainActivity.areaArray inside a RegisterActivity, with the
 * currently chosen entry shown above the list. Tapping an entry writes its position back to the
 * activity's areaTag and pops this page through iCallback. The return row pops the page without
 * changing the choice. initEvent attaches its listener to the list that initView looks up, so
 * initView has to run first.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.RegisterActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

import java.util.ArrayList;

/**
 * Describe：登录区域
 */
@SuppressLint("ValidFragment")
public class LoginAreaFragment extends BaseFragment implements View.OnClickListener {

	//控制栏标题
	private TextView layout_title;
	//控制栏返回
	private LinearLayout layout_return_ll;
	private ListView login_area_lv;
	private CommonAdapter adapter ;
	private ArrayList<String> data =new ArrayList<>();
	private TextView login_area_position;

	/**
	 * Android uses this no-argument constructor to re-create the fragment. iCallback then comes
	 * from the host (BaseFragment.onAttach).
	 */
	public LoginAreaFragment() { }

	/**
	 * Keeps the supplied callback, which item clicks and the return row use to pop this page.
	 */
	@SuppressLint("ValidFragment")
	public LoginAreaFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initLayout() {
		layoutId = R.layout.login_area;
	}

	@Override
	protected void initView() {
		// The fragment is passed in so its onClick can handle this return row, the only id it
		// checks.
		layout_return_ll = getView(R.id.layout_return_ll, this);
		layout_title = getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context, R.string.login_area_tag));

		login_area_position = getView(R.id.login_area_position);

		login_area_lv = getView(R.id.login_area_lv);

		// The host must be a RegisterActivity, and areaTag is used as an index into areaArray, so
		// it must lie between 0 and size minus one; for example, areaTag 2 shows the third area.
		int areaTag = ((RegisterActivity)getActivity()).areaTag;
		login_area_position.setText(LoginMainActivity.areaArray.get(areaTag));

		// data refers to the same list as LoginMainActivity.areaArray, so adapter positions match
		// areaTag indexes.
		data = LoginMainActivity.areaArray;
		adapter = new CommonAdapter<String>(context,data,R.layout.login_area_widget) {
			@Override
			public void convert(ViewHolder holder, String item, int p) {
				((TextView)holder.getView(R.id.login_area_tv)).setText(item);
			}
		};

		login_area_lv.setAdapter(adapter);
	}

	@Override
	protected void initEvent() {
		login_area_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				((RegisterActivity)getActivity()).areaTag = position;
				// The position is stored on the activity before popping, so the choice remains
				// after this fragment is gone.
				iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_return_ll:
				iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
				break;
		}
	}
}
