/*
 * Searches a local SQLite table of DevBrandFileIirModel entries by the text the user types, and
 * lists the matching product and brand rows. The constructor inflates the layout and wires the
 * listeners. After a 200 ms delay it runs a query with an empty string; later queries come from
 * the search button or from typing. Each row's test view sends that entry's code to the current
 * device through ForwardService. Tapping a row either opens a test dialog or moves on to the
 * editor screen, depending on the row's click tag. The shared data list and iPosition tie the
 * list, the dialog and the test sends together.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DevBrandFileIirModel;
import com.valvito.threeinone.sqlite.SQLiteAetDataBaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class IirSearchLinearlayout extends ILinearLayout implements View.OnClickListener {
	/**
	 * Rows currently shown, replaced by every query, so any position handled here refers to the
	 * latest result set.
	 */
	private ArrayList<DevBrandFileIirModel> data;
	private LinearLayout iir_look_for_with_lv_ll;
	private LinearLayout iir_look_for_with_tv_ll;
	private CommonAdapter<DevBrandFileIirModel> adapter;
	private ListView lv;
	private EditText etValue;
	/**
	 * Last query text, passed on to the editor screen under "input_na".
	 */
	private String valueInput = "";
	private ImageView iir_look_for;
	private ImageView input_del_word;
	private TextView iir_look_for_report;
	/**
	 * Created on the constructing thread and used only to defer the first query.
	 */
	private Handler handler = new Handler();
	private IirControlActivity controlActivity;
	private SQLiteAetDataBaseManager sql;

	@Override
	public void initTitle(HashMap<String, View> vHm) {
		((TextView) vHm.get("layout_title")).setText(SyroraApplication.getStringResources(R.string.iir_look_title));
	}

	public IirSearchLinearlayout(final Context context, ChangeCard iChange) {
		super(context);
		// The context must be an IirControlActivity, or this cast throws ClassCastException.
		controlActivity = (IirControlActivity) context;
		this.context = context;
		this.iChange = iChange;
		LayoutInflater.from(context).inflate(R.layout.iir_search_linearlayout, this, true);
		initView();
		initEvent();
		// Must exist before the delayed initData below runs, since every query goes through it.
		sql = new SQLiteAetDataBaseManager(IirControlActivity.nativeSqliteNa);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData("");
			}
		}, 200);
	}

	private void initView() {
		etValue = getView(R.id.adddev_na_et);
		iir_look_for = getView(R.id.iir_look_for, this);
		input_del_word = getView(R.id.input_del_word, this);
		iir_look_for_report = getView(R.id.iir_look_for_report, this);
		iir_look_for_with_lv_ll = getView(R.id.iir_look_for_with_lv_ll);
		iir_look_for_with_tv_ll = getView(R.id.iir_look_for_with_tv_ll, this);
		lv = getView(R.id.iir_look_for_with_lv);
		data = new ArrayList<DevBrandFileIirModel>();
		adapter = new CommonAdapter<DevBrandFileIirModel>(context, data, R.layout.iir_look_for_with_widget) {
			@Override
			public void convert(ViewHolder vh, DevBrandFileIirModel t, final int position) {
				TextView iir_search_tv_pro = vh.getView(R.id.dev_iir_search_tv_pro);
				TextView iir_search_tv_na = vh.getView(R.id.dev_iir_search_tv_na);
				ImageView iir_search_ig_pro = vh.getView(R.id.dev_iir_search_ig_pro);
				TextView iir_tt = vh.getView(R.id.iir_lookfor_tp);
				iir_search_tv_pro.setText(t.getDevProduct());
				final int dev_id = t.getDevice_id();
				// An empty label falls back to the code, e.g. name "X" with code "101" shows "X
				// 101".
				if (t.getM_label().equals("")) {
					iir_search_tv_na.setText(t.getDevNa() + " " + t.getM_code());
				} else {
					iir_search_tv_na.setText(t.getDevNa() + " " + t.getM_label());
				}
				// device_id is 1-based: id 3 uses proDrawId[2], and ids above the array length get
				// no icon.
				if (t.getDevice_id() <= IirControlActivity.proDrawId.length) {
					iir_search_ig_pro.setBackgroundResource(IirControlActivity.proDrawId[t.getDevice_id() - 1]);
				}
				iir_tt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Sends a test right away using the activity's IR type; the toast text
						// differs only for device_id 1.
						int aclTag = controlActivity.getDevInfo().getIrType();
						devTt(aclTag, position);
						if (dev_id == 1) {
							ToastUtil.show(IirSearchLinearlayout.this.context, SyroraApplication.getStringResources(R.string.iir_tt_alert2));
						} else {
							ToastUtil.show(IirSearchLinearlayout.this.context, SyroraApplication.getStringResources(R.string.iir_tt_alert1));
						}
					}
				});
			}
		};
		lv.setAdapter(adapter);
	}

	private int iPosition;

	private void initEvent() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Remembered so the dialog, whose handlers run later, acts on the same row.
				iPosition = position;
				DevBrandFileIirModel devIirModel = data.get(position);
				// Tag 1 shows the test dialog first, tag 0 goes straight to the editor, and any
				// other value does nothing.
				if (devIirModel.getClickKeyTag() == 1) {
					showTtDialog();
				} else if (devIirModel.getClickKeyTag() == 0) {
					toAddAndThedownloadFile(position);
				}
			}
		});
		etValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Queries only when the text is at least 3 bytes in the default charset, e.g. "ab"
				// is ignored and "abc" searches.
				if (arg0.toString().getBytes().length >= 3)
					initData(arg0.toString());
			}
		});
	}

	// 添加设备or下载信号文件数据
	private void toAddAndThedownloadFile(int position) {

		// The editor screen gets view_tag 1, the chosen entry and the search text.
		HashMap<String, Object> intentData = new HashMap<String, Object>();
		intentData.put("view_tag", 1);
		intentData.put("iir_file", data.get(position));
		intentData.put("input_na", valueInput);
		DevIirEditorWithIirRNLinearLayout devIirEditorWithIirRNLinearLayout = new DevIirEditorWithIirRNLinearLayout(context, iChange, intentData);
		iChange.changeInLayout(devIirEditorWithIirRNLinearLayout);
	}

	private void showTtDialog() {
		new NavigationDialog(context, R.layout.ir_download_file_with_tt_dialog) {
			@Override
			protected void initView(final NavigationDialog dialog) {
				LinearLayout back = dialog.findViewById(R.id.return_ll);
				TextView ir_lookfor_with_tt = dialog.findViewById(R.id.ir_lookfor_dialog_with_tt);
				TextView iir_lookfor_downloading_with_word = dialog.findViewById(R.id.iir_lookfor_downloading_with_word);
				if (data.get(iPosition).getDevice_id() == 1) {
					iir_lookfor_downloading_with_word.setText(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv));
				} else {
					// For devices other than id 1, the tv2 substring in the message is replaced
					// with tv1.
					iir_lookfor_downloading_with_word.setText(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv).replace(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv2), SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv1)));
				}
				final TextView ir_lookfor_with_save = dialog.findViewById(R.id.ir_lookfor_dialog_with_loading);
				// Save stays disabled until the test button has been pressed once.
				ir_lookfor_with_save.setEnabled(false);
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
				ir_lookfor_with_tt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ir_lookfor_with_save.setEnabled(true);
						ir_lookfor_with_save.setBackgroundResource(R.drawable.ir_lookfor_dialog_with_tt);
						ir_lookfor_with_save.setTextColor(IirSearchLinearlayout.this.getResources().getColor(R.color.login_title));
						// Setting the tag to 0 means a later tap on this row skips the dialog and
						// opens the editor directly.
						data.get(iPosition).setClickKeyTag(0);
						int aclTag = controlActivity.getDevInfo().getIrType();
						devTt(aclTag, iPosition);
					}
				});
				ir_lookfor_with_save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toAddAndThedownloadFile(iPosition);
						dismiss();
					}
				});
			}
		}.show();
	}

	private void devTt(int aclTag, int position) {
		ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
		try {
			// Forwards command type 3 with the user, home and device serial, plus the code that
			// TogetherIirData builds from the entry's format string; exceptions are only printed,
			// so the caller's toast still shows.
			forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, controlActivity.getDevInfo().getiSn(), aclTag, TogetherIirData.iirLearnTest(data.get(position).getFormat_string()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData(String valueInput) {
		// A null query keeps the previous results on screen.
		if (valueInput == null)
			return;
		this.valueInput = valueInput;
		data.clear();
		// data now points to a new list, and setmData below hands the same reference to the
		// adapter, so the click handlers and the rows stay in step.
		data = sql.getLookForDevProduct(valueInput);
		// No match hides the list and shows the report panel, which leads to the link-wait screen.
		if (data.size() == 0) {
			iir_look_for_with_lv_ll.setVisibility(View.GONE);
			iir_look_for_with_tv_ll.setVisibility(View.VISIBLE);
		} else {
			iir_look_for_with_lv_ll.setVisibility(View.VISIBLE);
			iir_look_for_with_tv_ll.setVisibility(View.GONE);
		}
		adapter.setmData(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iir_look_for:
			initData(etValue.getText().toString());
			break;
		case R.id.input_del_word:
			etValue.setText("");
			break;
		// Both the no-result panel and the report view open IirLinkWaitLinearlayout with view_tag
		// 3.
		case R.id.iir_look_for_with_tv_ll:
		case R.id.iir_look_for_report:
			HashMap<String, Object> intentData = new HashMap<String, Object>();
			intentData.put("view_tag", 3);
			IirLinkWaitLinearlayout iirLinkWaitLinearlayout = new IirLinkWaitLinearlayout(context, iChange, intentData);
			iChange.changeInLayout(iirLinkWaitLinearlayout);
			break;
		}
	}
}
