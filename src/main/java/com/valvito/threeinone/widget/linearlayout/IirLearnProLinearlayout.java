/*
 * Brand chooser for the learning flow. It reuses the parent's list, letter bar and sorting, but
 * loads brands from the server and sends a picked brand to a learning page chosen by device id.
 * For id 3 it uses the parent's getJingdingheData request. For every other id it posts the id to
 * the device-type endpoint and fills the list on the main thread through the handler. A click
 * stores the chosen entity in the shared intent map as brand_info and opens the page matched to
 * the device id.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 学习的品牌选择器
 */
public class IirLearnProLinearlayout extends IirLinkProLinearlayout {

    /**
     * Runs the list update posted from the OkHttp callback thread. A no-argument Handler binds to
     * the looper of the thread that builds this view.
     */
    private Handler handler = new Handler();
    /**
     * Device id kept for the click handler, read from the same device_id key as dev_id.
     */
    private int devIdThree;

    /**
     * The parent constructor inflates the layout and calls initView, initEvent and initData, so
     * the overrides below run before devIdThree is assigned on the next line.
     */
    public IirLearnProLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData);
        devIdThree = (int) intentData.get("device_id");
    }

    /**
     * Replaces the parent's local-database load: nothing is read from SQLite here, and the list
     * stays empty until a server reply is parsed.
     */
    @Override
    protected void initData() {
        dev_id = (int) intentData.get("device_id");
        // Id 3 goes to the parent's GET request. Every other id is sent as a JSON POST body; for
        // example, id 2 sends {"brand":2}.
        if (dev_id!=3) {
            try {
                JSONObject object = new JSONObject();
                object.put("brand", dev_id);
                getDevData(SyroraInfo.getDevType, object.toString(), new Callback() {
                    // A failed request is dropped silently: no toast is shown, and the list keeps
                    // whatever it held.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A reply without a body leaves the list unchanged.
                        if (response.body() == null) {
                            return;
                        }
                        String stb = response.body().string();
                        LogUtil.i("learn dev");
                        try {
                            JSONObject object = new JSONObject(stb);
                            // brands is read with getString and parsed again. This accepts an
                            // embedded JSON array, because org.json coerces a non-string value to
                            // its JSON text, and it also accepts a string that holds an array.
                            JSONArray array = new JSONArray(object.getString("brands"));
                            final ArrayList<IirBrandnameWithLinkEntity> list = new ArrayList<IirBrandnameWithLinkEntity>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject brand = new JSONObject(array.getString(i));
                                IirBrandnameWithLinkEntity entity = new IirBrandnameWithLinkEntity();
                                // Only the name for the current language is filled, matching the
                                // field the parent's adapter displays: brandname in Chinese and
                                // ebrandname otherwise. na and brand get the same text.
                                if (GeneralTool.isZh(getContext())) {
                                    String na = brand.getString("brandname");
                                    entity.setNa(na);
                                    entity.setBrand(na);
                                    entity.setBrandname(na);
                                } else {
                                    String na = brand.getString("ebrandname");
                                    entity.setNa(na);
                                    entity.setBrand(na);
                                    entity.seteBrandname(na);
                                }
                                // A missing id or name throws, and the catch below prints it. The
                                // whole reply is then discarded, since data is touched only inside
                                // the posted runnable.
                                entity.setBrandId(brand.getInt("id"));
                                list.add(entity);

                            }
                            // The list was built off the main thread, so replacing data, sorting
                            // and the adapter refresh go through the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    data.clear();
                                    data.addAll(list);
                                    notifyProDev();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            getJingdingheData();
        }
    }

    /**
     * The parent's click listener is set first and then replaced, so a click here opens a learning
     * page instead of the link waiting page. The letter bar listener from super stays.
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("learn brand:" + data.get(position).getBrand());
                // brand_info goes into the same map that is handed to the next page, so that page
                // can read the chosen entity.
                intentData.put("brand_info", data.get(position));
                iirLearnPro(devIdThree);
            }
        });
    }


    /**
     * Maps the device id to its learning page: 1, 2, 3, 4, 6, 7, 9 and 65535 each open their own
     * layout class. Any other id makes the click do nothing.
     */
    private void iirLearnPro(int dev){
        if (dev==1){
            IirLearnKeyToAirLinearlayout all = new IirLearnKeyToAirLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);
        } else if (dev == 2){
            IirLearnKeyToTvLinearlayout all = new IirLearnKeyToTvLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        }else if (dev == 3){
            IirLearnKeyToJidingheLinearlayout all = new IirLearnKeyToJidingheLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        } else if (dev == 6){
            IirLearnKeyToAclLinearlayout all = new IirLearnKeyToAclLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        } else if (dev == 7){

            IirLearnKeyToIptvLinearlayout all = new IirLearnKeyToIptvLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        } else if (dev == 9){

            IirLearnKeyToAudLinearlayout all = new IirLearnKeyToAudLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        } else if (dev == 4){

            IirLearnKeyToDvdLinearlayout all = new IirLearnKeyToDvdLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        } else if (dev == 65535){

            IirLearnKeyToDIYLinearlayout all = new IirLearnKeyToDIYLinearlayout(context, iChange, intentData);
            iChange.changeInLayout(all);

        }
    }

}
