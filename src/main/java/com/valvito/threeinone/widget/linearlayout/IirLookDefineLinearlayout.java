/*
 * Lists the IR code files a server returns for one device type and brand, and lets the user
 * test-send a code or open an editor screen with the chosen file. The constructor reads the brand
 * entity and device id from the passed map, builds the RecyclerView and its adapter, wires the row
 * click, then starts the request, so the request already has its ids and the adapter exists before
 * any reply arrives. The reply is parsed on the network callback thread into DevBrandFileIirModel
 * entries, and the shared data list is replaced through the handler on the thread that built the
 * view. Each entry's clickKeyTag decides what a row tap does: 1 opens a test dialog and 0 opens
 * the editor directly; the row's test button and the dialog's test action both set it to 0.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DefineDevModel;
import com.valvito.threeinone.model.DevBrandFileIirModel;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IirLookDefineLinearlayout extends ILinearLayout {
    private RecyclerView rv;
    /**
     * Backed by the data list below, so changes to data only show after the adapter is notified.
     */
    private BaseQuickAdapter<DevBrandFileIirModel, BaseViewHolder> adapter;
    /**
     * Shared between the adapter, the row click handler, the dialog and the response handler;
     * getDefineDev replaces its contents only inside a handler post.
     */
    private ArrayList<DevBrandFileIirModel> data;
    /**
     * Taken from the "device_id" entry; sent as "deviceId" in the request and used to build the
     * file URL of fileTag 0 entries.
     */
    private int devId;
    private IirBrandnameWithLinkEntity iirBrandnameWithLinkEntity;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Bound to the thread that constructs this view, so posted list updates run there rather than
     * on the network thread.
     */
    private Handler handler = new Handler();
    private IirControlActivity controlActivity;
    /**
     * Index of the last tapped row; showTtDialog and its buttons read it, so it must be set before
     * the dialog opens.
     */
    private int iPosition;

    public IirLookDefineLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.iir_look_define, this, true);
        this.iChange = iChange;
        // The context must be an IirControlActivity, or this cast throws ClassCastException; devTt
        // later reads the device serial and IR type from it.
        this.controlActivity = (IirControlActivity) context;
        this.intentData = intentData;
        getIntentData();
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initTitle(HashMap<String, View> titleMap) {
        // The title map must hold a TextView under "layout_title", or setText throws on null.
        TextView tvTitle = (TextView) titleMap.get("layout_title");
        tvTitle.setText(SyroraApplication.getStringResources(R.string.lookfor_dev_title));
    }

    private void getIntentData() {
        iirBrandnameWithLinkEntity = (IirBrandnameWithLinkEntity) intentData.get("brand_info");
        // The cast unboxes an Integer, so a missing "device_id" entry throws NullPointerException
        // here.
        devId = (int) intentData.get("device_id");
    }

    private void initView() {
        rv = findViewById(R.id.rv);
        data = new ArrayList<>();

        adapter = new BaseQuickAdapter<DevBrandFileIirModel, BaseViewHolder>(R.layout.iir_look_for_with_widget, data) {

            @Override
            protected void convert(BaseViewHolder helper, final DevBrandFileIirModel item) {
                // For fileTag 0 the second line shows the name plus the label, or the mCode when
                // the label is empty; for example devNa "TV", mLabel "" and mCode "12" give "TV
                // 12".
                if (item.getFileTag() == 0) {
                    helper.setText(R.id.dev_iir_search_tv_pro, item.getDevProduct());
                    if (item.getM_label().equals("")) {
                        helper.setText(R.id.dev_iir_search_tv_na, item.getDevNa() + " " + item.getM_code());
                    } else {
                        helper.setText(R.id.dev_iir_search_tv_na, item.getDevNa() + " " + item.getM_label());
                    }
                } else if (item.getFileTag() == 1) {
                    helper.setText(R.id.dev_iir_search_tv_pro, item.getDevProduct());
                    helper.setText(R.id.dev_iir_search_tv_na, item.getDevNa());
                }
                // The icon array is indexed by device_id minus one, so device_id 1 uses element 0;
                // the id must be at least 1 and within the array length.
                helper.setBackgroundRes(R.id.dev_iir_search_ig_pro, IirControlActivity.proDrawId[item.getDevice_id() - 1]);
                TextView textView = helper.getView(R.id.iir_lookfor_tp);
                // The listener is set again on each bind so it captures the item now shown in this
                // row; after sending the test code, the tag 0 makes the next row tap go straight
                // to the editor.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        devTt(item);
                        item.setClickKeyTag(0);
                    }
                });
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        rv.setAdapter(adapter);
    }

    private void initEvent() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored for showTtDialog, which reads the row through this field rather than
                // through a parameter.
                iPosition = position;
                DevBrandFileIirModel item = data.get(position);
                if (item.getClickKeyTag() == 1) {
                    showTtDialog();
                } else if (item.getClickKeyTag() == 0) {
                    toAddAndThedownloadFile(position);
                }
            }
        });
    }

    /**
     * Picks the command builder by fileTag; a fileTag other than 0 or 1 leaves wcmd as the empty
     * string, which is still forwarded. Any exception is printed and not passed on.
     */
    private void devTt(DevBrandFileIirModel devPro) {
        ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
        try {
            String wcmd = "";
            if (devPro.getFileTag() == 0) {
                wcmd = TogetherIirData.iirLearnTest(devPro.getFormat_string());
            } else if (devPro.getFileTag() == 1) {
                wcmd = TogetherIirData.iirDefineTest(devPro.getFormat_string());
            }
            // Sends the command with the user name, the constant 3, the user and home ids, and the
            // serial and IR type of the device held by the activity.
            forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId,
                    controlActivity.getDevInfo().getiSn(), controlActivity.getDevInfo().getIrType(), wcmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The download button starts disabled and is enabled only by the test action, so the user has
     * to send a test code before moving to the editor from this dialog.
     */
    private void showTtDialog() {
        new NavigationDialog(context, R.layout.ir_download_file_with_tt_dialog) {
            @Override
            protected void initView(NavigationDialog dialog) {

                LinearLayout returnLl = dialog.findViewById(R.id.return_ll);


                TextView textView = dialog.findViewById(R.id.ir_lookfor_dialog_with_tt);
                TextView textView1 = dialog.findViewById(R.id.iir_lookfor_downloading_with_word);
                // For device_id 1 the resource text is shown unchanged; for any other device one
                // resource substring inside it is replaced by another.
                if (data.get(iPosition).getDevice_id() == 1) {
                    textView1.setText(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv));
                } else {
                    textView1.setText(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv)
                            .replace(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv2), SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv1)));
                }
                TextView textView2 = dialog.findViewById(R.id.ir_lookfor_dialog_with_loading);
                textView2.setEnabled(false);

                returnLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });


                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textView2.setEnabled(true);
                        textView2.setBackgroundResource(R.drawable.ir_lookfor_dialog_with_tt);
                        textView2.setTextColor(getResources().getColor(R.color.login_title));
                        // Setting the tag to 0 means a later tap on this row opens the editor
                        // without the dialog.
                        data.get(iPosition).setClickKeyTag(0);
                        devTt(data.get(iPosition));
                    }
                });

                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Navigation happens before dismiss, using the row index captured when the
                        // dialog was opened.
                        toAddAndThedownloadFile(iPosition);
                        dismiss();
                    }
                });
            }
        }.show();
    }

    /**
     * The parameter shadows the iPosition field. A new map is built for the editor with view_tag
     * 1, the chosen entry and its product name as input_na; area_id is copied only when this
     * screen received one.
     */
    private void toAddAndThedownloadFile(int iPosition) {
        HashMap<String, Object> intentData = new HashMap<>();
        intentData.put("view_tag", 1);
        intentData.put("iir_file", data.get(iPosition));
        intentData.put("input_na", data.get(iPosition).getDevProduct());
        if (this.intentData.containsKey("area_id")) {
            intentData.put("area_id", this.intentData.get("area_id"));
        }
        ILinearLayout linearLayout = new DevIirEditorWithIirRNLinearLayout(context, iChange, intentData);
        // Hands the editor layout to iChange, which swaps it in place of this screen.
        iChange.changeInLayout(linearLayout);
    }

    /**
     * getDefineDev only starts an asynchronous call, so an IOException here comes from starting
     * the request, not from the reply.
     */
    private void initData() {
        try {
            getDefineDev();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts deviceId and the brand id as JSON to the getTelecontroller endpoint through
     * IirLinkProLinearlayout.getDevData; the callback runs off the UI thread.
     */
    private void getDefineDev() throws IOException {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", devId);
            jsonObject.put("brand", iirBrandnameWithLinkEntity.getBrandId());
            IirLinkProLinearlayout.getDevData(SyroraInfo.getTelecontroller, jsonObject.toString(),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // With no body nothing is done and the list keeps its current entries.
                            if (response.body() != null) {
                                try {
                                    String ret = response.body().string();
                                    LogUtil.i("----------------------ret = " + ret);
                                    // The body must be a JSON array; each element is turned back
                                    // into a string and parsed again as an object.
                                    JSONArray jsonArray = new JSONArray(ret);
                                    // The entries are collected in list and data is replaced on
                                    // the handler, so a JSON error part way through the loop
                                    // leaves data and the adapter as they were.
                                    final ArrayList<DevBrandFileIirModel> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = new JSONObject(jsonArray.getString(i));
                                        DevBrandFileIirModel devBrandFileIirModel = new DevBrandFileIirModel();
                                        // The length of mKeyfile picks the kind: a 12-character
                                        // value takes this branch (fileTag 1, test_key_id,
                                        // getDefineUrl), while a 5-character one takes the else
                                        // branch (fileTag 0, mKeySquency, c3rv, mCode, getFileUrl
                                        // with devId).
                                        if (json.getString("mKeyfile").length() > 7) {
                                            devBrandFileIirModel.setTestKeyId(json.getInt("test_key_id"));
                                            devBrandFileIirModel.setFileTag(1);
                                            devBrandFileIirModel.setFile_url(IirControlActivity.getDefineUrl(json.getString("mKeyfile")));
                                        } else {
                                            devBrandFileIirModel.setM_key_squen(json.getInt("mKeySquency"));
                                            devBrandFileIirModel.setFormat_rule(json.getString("c3rv"));
                                            devBrandFileIirModel.setM_code(json.getString("mCode"));
                                            devBrandFileIirModel.setFileTag(0);
                                            devBrandFileIirModel.setFile_url(IirControlActivity.getFileUrl(devId, json.getString("mKeyfile")));
                                            // A missing mLabel is stored as the empty string,
                                            // which convert checks in order to show mCode instead.
                                            devBrandFileIirModel.setM_label(json.has("mLabel") ? json.getString("mLabel") : "");
                                        }
                                        // The label, when present, becomes the display name;
                                        // otherwise the brand's name is used.
                                        devBrandFileIirModel.setDevNa(json.has("mLabel") ? json.getString("mLabel") : iirBrandnameWithLinkEntity.getNa());
                                        devBrandFileIirModel.setDevProduct(iirBrandnameWithLinkEntity.getNa());
                                        // Each entry's own deviceId later picks its icon and the
                                        // dialog text.
                                        devBrandFileIirModel.setDevice_id(json.getInt("deviceId"));
                                        devBrandFileIirModel.setM_keyfile(json.getString("mKeyfile"));
                                        devBrandFileIirModel.setFormat_string(json.getString("formatString"));
                                        list.add(devBrandFileIirModel);
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            data.clear();
                                            data.addAll(list);
                                            // setNewData receives the same list object that was
                                            // just refilled, and notifyDataSetChanged redraws
                                            // every row.
                                            adapter.setNewData(data);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests getDefineUrl plus the brand id with a GET, runs the subscription on the io
     * scheduler and handles the result on the Android main thread.
     */
    private void getDefineDev1() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> e) throws Exception {
                Request request = new Request.Builder()
                        .url(SyroraInfo.getDefineUrl + iirBrandnameWithLinkEntity.getBrandId()).build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e1) {
                        e.onError(e1.getCause());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String ret = null;
                        if (response.body() != null) {
                            ret = response.body().string();
                        }
                        // A missing body emits null, which the consumer below returns on.
                        e.onNext(ret);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String d) throws Exception {
                                   LogUtil.i("-----------------define d------------------" + d);
                                   if (d == null) return;
                                   // data is cleared before parsing, so a JSON error after this
                                   // point leaves the list empty.
                                   data.clear();
                                   JSONObject jsonObject = new JSONObject(d);
                                   JSONArray definesJL = new JSONArray(jsonObject.getString("defines"));
                                   for (int i = 0; i < definesJL.length(); i++) {
                                       DefineDevModel defineDevModel = gson.fromJson(definesJL.getString(i), DefineDevModel.class);
                                   }
                                   // When data is empty after the loop, a toast reports it before
                                   // the adapter is refreshed.
                                   if (data.size() == 0) {
                                       ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_get_define));
                                   }
                                   adapter.setNewData(data);
                                   adapter.notifyDataSetChanged();
                               }
                           },
                        new

                                Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Any error routed to this consumer shows the generic
                                        // failure toast.
                                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                                    }
                                });
    }

}
