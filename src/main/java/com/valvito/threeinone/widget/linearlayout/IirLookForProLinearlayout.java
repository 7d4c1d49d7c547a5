/*
 * Reuses the IirLinkProLinearlayout list screen to show the brands for one device type and opens
 * IirLookDefineLinearlayout for the tapped brand. initData either requests the brand list for the
 * device id or, when the id is 3, calls getJingdingheData instead. Brand entries are built on the
 * network callback thread and then swapped into the inherited data list through the handler, where
 * notifyProDev refreshes the list. A row tap passes the chosen brand entity, the device id and any
 * area_id to the next screen.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IirLookForProLinearlayout extends IirLinkProLinearlayout {

    /**
     * Created on the thread that builds this view, so posted list updates run there.
     */
    private Handler handler = new Handler();

    public IirLookForProLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData);
    }

    @Override
    public void initTitle(HashMap<String, View> titleMap) {
        TextView tvTitle = (TextView) titleMap.get("layout_title");
        tvTitle.setText(SyroraApplication.getStringResources(R.string.pinpai_title));
    }

    @Override
    protected void initData() {
        // The cast unboxes an Integer, so a missing "device_id" throws NullPointerException; the
        // id is also stored for the item click handler.
        dev_id = (int) intentData.get("device_id");
        // Device id 3 takes its brands from getJingdingheData instead of this request.
        if (dev_id != 3) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The device id is sent under the key "brand".
                jsonObject.put("brand", dev_id);
                IirLinkProLinearlayout.getDevData(SyroraInfo.getDevType, jsonObject.toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // With no body the inherited list keeps its current entries.
                        if (response.body() != null) {
                            String recvMessage = response.body().string();
                            LogUtil.i("search dev");
                            try {
                                JSONObject responsePro = new JSONObject(recvMessage);
                                // "brands" is read through getString and parsed again as an array,
                                // and each element is parsed again as an object.
                                JSONArray probJL = new JSONArray(responsePro.getString("brands"));
                                final List<IirBrandnameWithLinkEntity> brands = new ArrayList<>();
                                for (int i = 0; i < probJL.length(); i++) {
                                    JSONObject probJB = new JSONObject(probJL.getString(i));
                                    IirBrandnameWithLinkEntity iirBrandnameWithLinkEntity = new IirBrandnameWithLinkEntity();
                                    // The device language picks between "brandname" and
                                    // "ebrandname"; the chosen name is stored as na, as brand and
                                    // in the matching name field.
                                    if (GeneralTool.isZh(getContext())) {
                                        String na = probJB.getString("brandname");
                                        iirBrandnameWithLinkEntity.setNa(na);
                                        iirBrandnameWithLinkEntity.setBrand(na);
                                        iirBrandnameWithLinkEntity.setBrandname(na);
                                    } else {
                                        String eName = probJB.getString("ebrandname");
                                        iirBrandnameWithLinkEntity.setNa(eName);
                                        iirBrandnameWithLinkEntity.setBrand(eName);
                                        iirBrandnameWithLinkEntity.seteBrandname(eName);
                                    }
                                    // This id becomes the brand id that IirLookDefineLinearlayout
                                    // sends as "brand".
                                    iirBrandnameWithLinkEntity.setBrandId(probJB.getInt("id"));
                                    brands.add(iirBrandnameWithLinkEntity);
                                }
                                // brands are collected inside the network callback, and data is
                                // replaced and the list refreshed through the handler on the
                                // thread that created this view.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        data.clear();
                                        data.addAll(brands);
                                        notifyProDev();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getJingdingheData();
        }
    }

    @Override
    protected void initEvent() {
        // The base wiring runs first, then this listener is set on the inherited list view.
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The "brand_info" and "device_id" keys match what IirLookDefineLinearlayout reads
                // in getIntentData.
                HashMap<String, Object> intentDate = new HashMap<>();
                LogUtil.i("Search " + data.get(i).getBrand());
                intentDate.put("brand_info", data.get(i));
                intentDate.put("device_id", dev_id);
                // area_id is forwarded only when this screen received one.
                if (IirLookForProLinearlayout.this.intentData.containsKey("area_id")) {
                    intentDate.put("area_id", IirLookForProLinearlayout.this.intentData.get("area_id"));
                }
                ILinearLayout linearLayout = new IirLookDefineLinearlayout(context, iChange, intentDate);
                iChange.changeInLayout(linearLayout);
            }
        });
    }

}
