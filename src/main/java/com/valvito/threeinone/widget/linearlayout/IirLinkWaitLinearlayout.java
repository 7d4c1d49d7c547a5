/*
 * Shows a list of infrared device type codes whose tap action depends on the mode read from
 * intentData under "view_tag". The constructor reads the mode, binds the list and sets the click
 * handler. Modes 1 and 3 open the next screen directly with the tapped code. Mode 2 remembers the
 * tapped row and asks ForwardService for a remote id. The observer registered in onStart picks up
 * the reply and opens the next screen, and onStop unregisters it.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IirLinkWaitLinearlayout extends ILinearLayout {
    private ListView lv;

    private CommonAdapter<Integer> adapter;
    /**
     * Each code indexes IirControlActivity.proDrawId at code minus one and igProNa at the code
     * itself, so both arrays must be long enough for the largest code here.
     */
    private ArrayList<Integer> data = new ArrayList<Integer>() {
        {
            add(0x01);
            add(0x02);
            add(0x03);
            add(0x04);
            add(0x06);
            add(0x07);
            add(0x09);
        }
    };
    /**
     * Stays 0 when no intentData is given, and then a tap does nothing.
     */
    private int viewTag;
    private DataLook iLook;
    /**
     * Holds the row tapped in mode 2 so the later reply in respondAndUpdata can look up which code
     * was chosen.
     */
    private int iPosition;
    private DeviceInfoModel devInfo;

    public IirLinkWaitLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;
        // The hosting context must be an IirControlActivity, or this cast throws
        // ClassCastException.
        devInfo = ((IirControlActivity) context).getDevInfo();
        LayoutInflater.from(context).inflate(R.layout.iir_link_wait_linearlayout, this, true);
        // Loaded before the list is bound, because convert reads these names for every row.
        igProNa = SyroraApplication.getArrayResources(context, R.array.dev_iir_pro_to_na);
        initIntentData();
        initView();
        initEvent();
        initData();
    }

    public IirLinkWaitLinearlayout(Context context, ChangeCard iChange) {
        this(context, iChange, null);
    }

    @Override
    public void initTitle(HashMap<String, View> titleViews) {
        TextView tvTitle = (TextView) titleViews.get("layout_title");
        tvTitle.setText(SyroraApplication.getStringResources(R.string.device_title));
    }

    private void initIntentData() {
        // When given, intentData must hold an Integer under "view_tag"; unboxing a missing value throws.
        viewTag = intentData == null ? 0 : (int) intentData.get("view_tag");
        // The extra 0xffff entry is added before initView builds the adapter, so it appears as the
        // last row.
        if (viewTag == 2) {
            data.add(0xffff);
        }

    }

    private void initView() {
        lv = getView(R.id.iir_link_wait_lv);
        adapter = new CommonAdapter<Integer>(context, data, R.layout.iir_link_wait_with_widget) {
            @Override
            public void convert(ViewHolder holder, Integer cu, int i) {
                ImageView img = holder.getView(R.id.dev_iir_link_gv_widght_ig);
                TextView text = holder.getView(R.id.dev_iir_link_gv_widght_tv);
                // For example, code 0x03 shows drawable proDrawId[2] and name igProNa[3], while
                // 0xffff shows a fixed drawable and the last name in igProNa.
                if (cu == 0xffff) {
                    img.setBackgroundResource(R.mipmap.iir_dev_ffff);
                    text.setText(igProNa[igProNa.length - 1]);
                } else {
                    img.setBackgroundResource(IirControlActivity.proDrawId[cu - 1]);
                    text.setText(igProNa[cu]);
                }

            }
        };
        lv.setAdapter(adapter);

    }

    private void initEvent() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewTag == 1) {
                    // In mode 1 the row with code 0x03 only shows a toast and opens no screen.
                    if (data.get(position) == 0x03) {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.link_to_open));
                        return;
                    }
                    // This local map shadows the data field, which is why the list is reached
                    // through IirLinkWaitLinearlayout.this.data.
                    HashMap<String, Object> data = new HashMap<>();
                    LogUtil.i("happy", "viewTag1");
                    data.put("device_id", IirLinkWaitLinearlayout.this.data.get(position));
                    IirLinkProLinearlayout iirLinkProLinearlayout = new IirLinkProLinearlayout(IirLinkWaitLinearlayout.this.context, iChange, data);
                    iChange.changeInLayout(iirLinkProLinearlayout);
                } else if (viewTag == 2) {
                    LogUtil.i("happy", "viewTag2");
                    iPosition = position;
                    ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);

                    try {
                        // No value is used from this call; the screen change happens only when a
                        // matching message reaches the observer set up in addLook. If the call
                        // throws, the trace is printed and the tap has no further effect.
                        forwardService.getRemoteId(devInfo.getiSn());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (viewTag == 3) {
                    LogUtil.i("happy", "viewTag3");
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("device_id", IirLinkWaitLinearlayout.this.data.get(position));
                    // Code 0x03 opens AreaInfoLinearlayout when GeneralTool.isZh is true and
                    // IirLookForProLinearlayout otherwise. Every other code opens
                    // IirLookForProLinearlayout.
                    if (IirLinkWaitLinearlayout.this.data.get(position) == 0x03) {
                        //判断语言是不是中文
                        if (GeneralTool.isZh(getContext())) {
                            AreaInfoLinearlayout iirLinkProLinearlayout = new AreaInfoLinearlayout(context, iChange, data);
                            iChange.changeInLayout(iirLinkProLinearlayout);
                        } else {
                            IirLookForProLinearlayout iirLookForProLinearlayout = new IirLookForProLinearlayout(context, iChange, data);
                            iChange.changeInLayout(iirLookForProLinearlayout);
                        }
                    } else {
                        IirLookForProLinearlayout iirLookForProLinearlayout = new IirLookForProLinearlayout(context, iChange, data);
                        iChange.changeInLayout(iirLookForProLinearlayout);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new observer is created and registered on each start, paired with its removal in
        // onStop.
        addLook();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the observer created by the most recent onStart.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage xhcMessage) {
                try {
                    JSONObject object = new JSONObject(xhcMessage.data);
                    // Only mode 2 reacts to a reply. Here data is the field list, so the code is
                    // the one tapped at iPosition. A malformed body or a missing "remote_id" is
                    // caught and printed, and no screen opens.
                    if (viewTag == 2) {
                        int remoteId = object.getInt("remote_id");
                        iirLearnPro(data.get(iPosition), remoteId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The observer gets this order before it is added to DataLooked.
        iLook.addOrder(new OrderModel(0x19a5, OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * Both possible screens receive the same map with "remote_id" and "device_id". Only the extra
     * 0xffff entry leads to IirLearnKeyToDIYLinearlayout.
     */
    private void iirLearnPro(int deviceId, int remoteId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("remote_id", remoteId);
        data.put("device_id", deviceId);
        if (deviceId == 0xffff) {
            IirLearnKeyToDIYLinearlayout iirLearnKeyToDIYLinearlayout = new IirLearnKeyToDIYLinearlayout(context, iChange, data);
            iChange.changeInLayout(iirLearnKeyToDIYLinearlayout);
        } else {
            IirLearnProLinearlayout iirLearnProLinearlayout = new IirLearnProLinearlayout(context, iChange, data);
            iChange.changeInLayout(iirLearnProLinearlayout);
        }

    }

    /**
     * Called last in the constructor and does nothing.
     */
    private void initData() {
    }

    /**
     * Filled in the constructor from R.array.dev_iir_pro_to_na. The last entry labels the 0xffff
     * row.
     */
    public String[] igProNa;
}
