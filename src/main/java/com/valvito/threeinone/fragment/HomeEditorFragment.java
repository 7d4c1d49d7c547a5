/*
 * Screen for editing one home: a grid of its rooms, a swipe-to-delete list of its other members,
 * and buttons to rename the home, add rooms or members, or send a delete for the current user.
 * Each onResume sends room and member queries through HomeService. Replies arrive later at the
 * DataLook observer that onActivityCreated registers. The observer branches on the reply's cmd
 * value and rewrites dataRo or dataUser and their adapters, and onDestroyView removes it again.
 * Navigation to child screens goes through iCallback, and each Bundle carries iHomeInfo under
 * "home_with_info".
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.dialog.DialogSure;
import com.valvito.threeinone.activity.HomeEditorActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.AddUserModel;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;
import com.valvito.threeinone.widget.swipemenulistview.SwipeMenu;
import com.valvito.threeinone.widget.swipemenulistview.SwipeMenuCreator;
import com.valvito.threeinone.widget.swipemenulistview.SwipeMenuItem;
import com.valvito.threeinone.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEditorFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Needed so the framework can re-instantiate the fragment by reflection.
	 */
	public HomeEditorFragment() {
	}

	/**
	 * The iCallback stored here is what every addFragmentChange call in this class uses. The
	 * annotation silences the lint check against fragment constructors that take arguments.
	 */
	@SuppressLint("ValidFragment")
	public HomeEditorFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	private ImageView editor_r_iv, editor_na_iv;
	private TextView layout_title, layout_right_word,h_editor_h_na, h_editor_ro,
			h_editor_add_with_r, h_editor_add_with_u, h_editor_keep;

	private LinearLayout layout_return_ll, layout_right_ll,heditor_na_ll;

	private com.valvito.threeinone.widget.swipemenulistview.SwipeMenuListView h_editor_lv;
	private GridView h_editor_gv;

	private ArrayList<RoomInfoModel> dataRo;
	private ArrayList<AddUserModel> dataUser;
	private CommonAdapter<RoomInfoModel> adapterRo;
	private CommonAdapter<AddUserModel> adapterUser;
	private HomeInfoModel iHomeInfo;
	
	private int iPosition = -1;

	private Handler handler = new Handler();
	private DataLook iLook;

	@Override
	protected void initLayout() {
		layoutId = R.layout.home_editor_fragment;
	}

	@Override
	protected void init() {
		// Arguments must be present and hold a HomeInfoModel under "home_with_info". Its homeId
		// keys every query and delete below.
		iHomeInfo = (HomeInfoModel) getArguments().getSerializable(
				"home_with_info");
	}

	@Override
	protected void initView() {
		layout_return_ll = getView(R.id.layout_return_ll, this);
		layout_title = getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context, R.string.h_editor_h));
		
		layout_right_ll = getView(R.id.layout_right_ll, this);
		layout_right_word = getView(R.id.layout_right_word);
		layout_right_word.setVisibility(View.VISIBLE);

		h_editor_h_na = getView(R.id.h_editor_h_na);
		// The name comes from the host activity's getHInfo rather than from iHomeInfo, so the host
		// must be a HomeEditorActivity or this cast throws ClassCastException.
		h_editor_h_na.setText(((HomeEditorActivity) getActivity()).getHInfo().getHomeName(context));
		editor_na_iv = getView(R.id.editor_na_iv);
		// Registered only for its click; the returned view isn't stored, so the heditor_na_ll
		// field stays null.
		getView(R.id.heditor_na_ll,this);
		
		h_editor_ro = getView(R.id.h_editor_ro);
		editor_r_iv = getView(R.id.editor_r_iv);
		h_editor_add_with_r = getView(R.id.h_editor_add_with_r, this);
		getView(R.id.editor_riv_ll, this);

		h_editor_add_with_u = getView(R.id.h_editor_add_with_u, this);

		h_editor_keep = getView(R.id.h_editor_keep, this);

		// grid房间
		h_editor_gv = getView(R.id.h_editor_gv);
		dataRo = new ArrayList<RoomInfoModel>();
		adapterRo = new CommonAdapter<RoomInfoModel>(context, dataRo,
				R.layout.h_editor_r_widget) {

			@Override
			public void convert(ViewHolder holder, RoomInfoModel item, int postion) {
				ImageView ro = holder.getView(R.id.h_editor_ro);
				TextView roNa = holder.getView(R.id.h_editor_roNa);

				// homeId 不为 0 时显示房间图标和名称
				if (item.getHomeId() != 0) {
					roNa.setVisibility(View.VISIBLE);
					// The icon is looked up by name at runtime. igLight 0 picks
					// "editor_r_<roomType>" and any other value picks "editor_r_light_<roomType>";
					// for example, roomType 3 with igLight 1 resolves "editor_r_light_3" in
					// mipmap. getIdentifier returns 0 for an unknown name.
					ro.setBackgroundResource((item.getIgLight() == 0) ? HomeEditorFragment.this.context
							.getResources().getIdentifier(
									"editor_r_" + item.getRoomType(),
									"mipmap", HomeEditorFragment.this.context.getPackageName())
							: HomeEditorFragment.this.context.getResources().getIdentifier(
									"editor_r_light_" + item.getRoomType(),
									"mipmap", HomeEditorFragment.this.context.getPackageName()));
					roNa.setText(item.getRoomName(HomeEditorFragment.this.context));
				}
			}
		};
		h_editor_gv.setAdapter(adapterRo);

		h_editor_lv = getView(R.id.h_editor_lv);
		dataUser = new ArrayList<AddUserModel>();
		adapterUser = new CommonAdapter<AddUserModel>(context, dataUser,
				R.layout.h_editor_widget_user) {
			@Override
			public void convert(ViewHolder holder, AddUserModel item, int postion) {
				TextView widgetUser = holder.getView(R.id.h_editor_widget_user);
				TextView widgetPower = holder.getView(R.id.h_editor_widget_power);
				widgetUser.setText(item.getuName());
				// Every row shows the same role string, whatever the member.
				widgetPower.setText(SyroraApplication.getStringResources(HomeEditorFragment.this.context, 
						R.string.h_editor_add_user_one));
			}
		};
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				// One swipe action per row, at index 0, which onMenuItemClick treats as delete.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 255,
						255)));
				deleteItem.setWidth(dp2px(50));
				deleteItem.setIcon(R.mipmap.h_editor_u_del);
				menu.addMenuItem(deleteItem);
			}
		};
		h_editor_lv.setMenuCreator(creator);
		// Pull-to-refresh and load-more are both off, so the list changes only through observer
		// replies.
		h_editor_lv.setPullLoadEnable(false);
		h_editor_lv.setPullRefreshEnable(false);
		h_editor_lv.setAdapter(adapterUser);
	}

	/**
	 * Converts dp to pixels using the display density and truncates the result. At density 2.0,
	 * dp2px(50) returns 100.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	@Override
	protected void initEvent() {
		h_editor_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the grid doesn't also fire the item
				// click afterwards.
				return true;
			}
		});

		h_editor_gv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RoomInfoModel item = dataRo.get(position);
				// 判断该点击是否为默认房间
				if (item.getRoomDefaultType() == 0) {
					// Rooms with roomDefaultType 0 aren't editable here. Other rooms open
					// HomeAddRoomFragment with view_tag 2 and the room under "r_info", whereas the
					// add-room button passes view_tag 0 and no room.
					return;
				}
				try {
					Bundle bundle = new Bundle();
					bundle.putSerializable("home_with_info", iHomeInfo);
					bundle.putSerializable("r_info", item);
					bundle.putInt("view_tag", 2);
					iCallback.addFragmentChange(HomeEditorFragment.this, HomeAddRoomFragment.class, bundle, "HomeEditorFragment");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		h_editor_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					HomeService service = ServiceApi.getInstance()
							.getService(HomeService.class);
					// position indexes dataUser directly, so the list must stay the same object
					// the adapter shows.
					AddUserModel model = dataUser.get(position);
					try {
						// The third argument is 0 while dataUser holds any entry and 1 otherwise.
						// The local list isn't edited here; the row disappears only when the 2533
						// reply arrives.
						if (getAdminAccont() > 0 )
							service.delete(
									model.getuId(),
									iHomeInfo.getHomeId(), 0);
						else
							service.delete(model.getuId(), iHomeInfo.getHomeId(), 1);
					} catch (Exception e) {
						e.printStackTrace();

					}
					break;
				}
				return false;
			}
		});

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering here, before onResume sends the first queries, means the replies already
		// have a listener. The registration is undone in onDestroyView.
		addDataLook();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Queries again on every resume, so changes made in child fragments appear when the user
		// returns.
		initData();
	}

	/**
	 * Returns the member count, not a flag. After a 2538 reply the current user has been removed
	 * from dataUser, so only other members are counted.
	 */
	private int getAdminAccont() {
		return dataUser.size();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void addDataLook() {
		iLook = new DataLook() {

			@Override
			protected void respondAndUpdata(XhcMessage message) {
				try {

					JSONObject jsonObject = new JSONObject(message.data);
					// Any nonzero result skips all cmd handling and goes to the error branch at
					// the end.
					int result = OrderTool.getResult(jsonObject);
					if (result == 0) {
						int cmd = jsonObject.getInt("cmd");
						if (2537 == cmd) {
							// Full replacement: the "roomes" value is read as a string, parsed
							// again as a JSONArray, and mapped item by item with Gson.
							dataRo.clear();
							String roomes = jsonObject.getString("roomes");
							JSONArray jsa = new JSONArray(roomes);
							Gson gson = new Gson();
							for (int i = 0; i < jsa.length(); i++) {
								RoomInfoModel findFriendsModel = gson.fromJson(
										jsa.get(i).toString(),
										RoomInfoModel.class);
								dataRo.add(findFriendsModel);
							}
							// The counter reads as count plus unit text; for example, 4 rooms
							// gives "4" followed by the h_editor_r_with_unit string.
							h_editor_ro.setText(dataRo.size()+SyroraApplication.getStringResources(R.string.h_editor_r_with_unit));
							adapterRo.setmData(dataRo);
							adapterRo.notifyDataSetChanged();
						} else if (3553 == jsonObject
								.getInt("cmd")) {
							// Removes every room that has the reply's roomId. Removing through the
							// iterator avoids ConcurrentModificationException during the loop.
							int roomId = jsonObject.getInt("roomId");
							for (Iterator<RoomInfoModel> iterator = dataRo.iterator(); iterator
									.hasNext();) {
								RoomInfoModel value = iterator.next();
								if (value.getRoomId() == roomId) {
									iterator.remove();
								}
							}
							h_editor_ro.setText(dataRo.size()+SyroraApplication.getStringResources(R.string.h_editor_r_with_unit));
							adapterRo.setmData(dataRo);
							adapterRo.notifyDataSetChanged();
						} else if (2538 == jsonObject
								.getInt("cmd")) {
							if (2538 == jsonObject
									.getInt("cmd")) {

								// The member list is fully replaced from the "users" array, parsed
								// the same way as the rooms.
								dataUser.clear();
								String users = jsonObject
										.getString("users");
								JSONArray jsa = new JSONArray(users);
								Gson gson = new Gson();
								for (int i = 0; i < jsa.length(); i++) {
									AddUserModel findFriendsModel = gson
											.fromJson(jsa.get(i).toString(),
													AddUserModel.class);
									dataUser.add(findFriendsModel);
								}

								// 去除自身
								for (Iterator<AddUserModel> iterator = dataUser
										.iterator(); iterator.hasNext();) {
									AddUserModel next = iterator.next();
									// This keeps getAdminAccont and the swipe list limited to
									// other members.
									if (next.getuId() == SyroraInfo.userId) {
										iterator.remove();
									}
								}
								adapterUser.setmData(dataUser);
								adapterUser.notifyDataSetChanged();

							}
						} else if (2533 == jsonObject
								.getInt("cmd")) {
							// When the removed user is the current one, the whole screen closes.
							// If the home is also SyroraInfo.homeId, a CHANGE_H_INFO broadcast
							// goes out first.
							int uId = jsonObject.getInt("uId");
							if (uId == SyroraInfo.userId) {
								if (jsonObject.getInt("homeId") == SyroraInfo.homeId) {
									Intent intent = new Intent();
									intent.setAction(GeneralFragment.CHANGE_H_INFO);
									HomeEditorFragment.this.context.sendBroadcast(intent);
								}
								getActivity().finish();
								// Returns early because the activity is finishing, so the member
								// list isn't touched.
								return;
							}

							for (Iterator<AddUserModel> iterator = dataUser.iterator(); iterator
									.hasNext();) {
								AddUserModel value = iterator.next();
								if (uId == value.getuId()) {
									iterator.remove();
								}
							}
							adapterUser.setmData(dataUser);
							// The adapter is set again rather than notified, which rebinds the
							// whole list.
							h_editor_lv.setAdapter(adapterUser);
						}
					} else {
						if (OrderTool.getResult(jsonObject) == 64) {// 需要进一步确认。
							// OK in the dialog resends the current user's delete with 1 as the
							// third argument; any other nonzero result only shows a failure toast.
							showDialog();
						} else {
							ToastUtil.show(HomeEditorFragment.this.context,
									SyroraApplication.getStringResources(HomeEditorFragment.this.context,
											R.string.to_do_fail));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		iLook.addOrder(new OrderModel(OrderTool.ORDER_H_RQUERY_WITH_ID,
				OrderTool.ID_HOME));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_H_UQUERY_WIHT_ID,
				OrderTool.ID_HOME));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_R_DELETE, OrderTool.ID_ROOM));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_H_DELETE, OrderTool.ID_HOME));
		// iLook carries four orders before it joins DataLooked's observers.
		DataLooked.getDataLooked().addObserver(iLook);
	}

	private void showDialog() {
		new DialogSure(context, new DialogSure.DialogSureListener() {
			@Override
			public void pushEvent(int index) {
				if (index == DialogSure.okTag) {
					HomeService service = ServiceApi.getInstance()
							.getService(HomeService.class);
					try {
						// The same call as the keep button but with 1 as the third argument, sent
						// only after the user confirms.
						service.delete(SyroraInfo.userId, iHomeInfo.getHomeId(), 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (index == DialogSure.noTag) {
				}
			}
		}).show();
	}

	private void initData() {
		HomeService ms = ServiceApi.getInstance().getService(
				HomeService.class);
		try {
			// These calls only send requests; the room and member data come back as separate
			// replies in respondAndUpdata. Any exception, such as a null iHomeInfo, is only
			// logged.
			ms.queryRoomByHomeId(SyroraInfo.userId, iHomeInfo.getHomeId());
			ms.queryUsersByHomeId(SyroraInfo.userId, iHomeInfo.getHomeId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addDataLook. Without it, the DataLooked singleton would keep a reference to
		// this fragment and call into its destroyed views.
		DataLooked.getDataLooked().deleteObserver(iLook);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_return_ll:
			getActivity().finish();
			break;
			
		
		case R.id.heditor_na_ll:
			try {
				Bundle bundle = new Bundle();
				bundle.putSerializable("home_with_info", iHomeInfo);
				iCallback.addFragmentChange(this, HomeNaEditorFragment.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.layout_right_ll:
			// The right-hand bar button also just closes the activity, same as return.
			getActivity().finish();
			break;
		case R.id.editor_riv_ll:
			Bundle bundle = new Bundle();
			// Passes the current dataRo; the receiving fragment drops entries whose roomId is 0.
			bundle.putSerializable("r_info_array", dataRo);
			bundle.putSerializable("home_with_info", iHomeInfo);
			try {
				iCallback.addFragmentChange(this, HomeEditorRoomToEditorFragment.class, bundle, "HomeEditorFragment");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.h_editor_add_with_r:
			// The cap comes from showDefaultRo: 50 when a default room exists, otherwise 49. For
			// example, 49 rooms with none of them default gives 49 >= 49, so a toast is shown and
			// nothing opens.
			if (dataRo.size() >= showDefaultRo()) {
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_r_lit));
				return;
			}
			try {
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("home_with_info", iHomeInfo);
				bundle2.putInt("view_tag", 0);
				iCallback.addFragmentChange(this, HomeAddRoomFragment.class, bundle2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.h_editor_add_with_u:
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("home_with_info", iHomeInfo);
			try {
				iCallback.addFragmentChange(this, AddHQRFragment.class, bundle1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.h_editor_keep:
			HomeService service = ServiceApi.getInstance()
			.getService(HomeService.class);
			try {
				// Sends a delete for the current user in this home with 0 as the third argument. A
				// reply with result 64 leads to showDialog and, on OK, a resend with 1.
				service.delete(SyroraInfo.userId, iHomeInfo.getHomeId(), 0);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns 50 at the first room whose roomDefaultType is 0, otherwise 49; an empty list gives
	 * 49.
	 */
	private int showDefaultRo() {
		for (RoomInfoModel model : dataRo) {
			if (model.getRoomDefaultType() == 0) {
				return 50 ;
			}
		}
		return 49 ;
	}

}
