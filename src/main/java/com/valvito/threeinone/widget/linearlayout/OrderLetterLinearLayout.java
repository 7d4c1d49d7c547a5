/*
 * Shows a list of OrderLetterCall items sorted by their letter key, with a header over the first
 * row of each letter group and a side bar that jumps to a letter. Subclasses supply the rows by
 * overriding getData, which the constructor calls through initData once the views and listeners
 * exist. Subclasses handle taps by overriding lvEvent. notifyProDev sorts data and hands it to the
 * adapter. Selecting a letter scrolls the list and shows that letter in a tip view until release.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.widget.contactListView.ChineseToEnglish;
import com.valvito.threeinone.widget.contactListView.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class OrderLetterLinearLayout<T extends OrderLetterCall> extends ILinearLayout implements SideBarView.LetterSelectListener {
	private ArrayList<T> data;
	private ListView listView;
	private CommonAdapter<T> adapter;
	private TextView mTip;
	private SideBarView sideV;

	/**
	 * Empty by default, so tapping a row does nothing unless a subclass overrides this.
	 */
	protected void lvEvent(T obj, int position) {

	}

	public OrderLetterLinearLayout(final Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
		super(context);
		this.context = context;
		this.iChange = iChange;
		this.intentData = intentData;
		LayoutInflater.from(context).inflate(R.layout.iir_link_pro_linearlayout, this, true);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		listView = getView(R.id.listview);
		sideV = getView(R.id.side_v);
		mTip = getView(R.id.tip);
		data = new ArrayList<T>();
		adapter = new CommonAdapter<T>(context, data, R.layout.item_contactlistview) {
			@Override
			public void convert(ViewHolder vh, T t, final int position) {
				TextView title = vh.getView(R.id.title);
				TextView name = vh.getView(R.id.name);
				LinearLayout ll = vh.getView(R.id.item);
				name.setText(t.getNa());
				// A header appears only on the first row of a letter group, and never for items
				// whose letter is "@".
				if (position == getFirstLetterPosition(position) && !data.get(position).getLetter().equals("@")) {
					title.setVisibility(View.VISIBLE);
					title.setText(data.get(position).getLetter().toUpperCase());
				} else {
					title.setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);
	}

	private void initEvent() {
		sideV.setOnLetterSelectListen(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				lvEvent(data.get(position), position);
			}
		});
	}

	protected void initData() {
		data = getData();
		notifyProDev();
	}

	/**
	 * Default is an empty list, so the base class alone shows no rows.
	 */
	protected ArrayList<T> getData() {
		return new ArrayList<T>();
	}

	protected void notifyProDev() {
		// Sorts by the whole letter string with String.compareTo, which is case-sensitive: "Z"
		// sorts before "a".
		Collections.sort(data, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				return lhs.getLetter().compareTo(rhs.getLetter());
			}
		});
		adapter.setmData(data);
		adapter.notifyDataSetChanged();
	}

	private int getFirstLetterPosition(int i) {
		// Converts the uppercased first character with getCnAscii, then returns the first row
		// whose letter starts with that value, or -1 if none.
		int ascii = ChineseToEnglish.getCnAscii(data.get(i).getLetter().toUpperCase().charAt(0));
		for (int j = 0, size = data.size(); j < size; j++) {

			if (ascii == data.get(j).getLetter().charAt(0)) {
				return j;
			}

		}
		return -1;
	}

	private void setListviewPosition(String s) {

		// -1 means no row has that letter, and the list is left where it is.
		int position = getFirstLetterPosition(s);
		if (position != -1) {
			listView.setSelection(position);
		}

	}

	public int getFirstLetterPosition(String string) {
		for (int j = 0, size = data.size(); j < size; j++) {

			// Exact character match, so "a" does not find a row whose letter starts with "A".
			if (string.charAt(0) == data.get(j).getLetter().charAt(0)) {
				return j;
			}

		}
		return -1;
	}

	@Override
	public void onLetterSelected(String selectedLetter) {
		setListviewPosition(selectedLetter);
		// The tip stays visible while the side bar is touched and is hidden in onLetterReleased.
		mTip.setText(selectedLetter);
		mTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLetterChanged(String changedLetter) {
		setListviewPosition(changedLetter);
		mTip.setText(changedLetter);
	}

	@Override
	public void onLetterReleased(String releaseLetter) {
		mTip.setVisibility(View.GONE);
	}
}
