/*
 * Brand list with a letter side bar for the link flow: brands are sorted by their letter field,
 * and each letter group gets a header row. The constructor inflates the view and runs initView,
 * initEvent and initData in that order. initData loads the brands for device_id from the local
 * SQLite database, and notifyProDev sorts them and rebinds the adapter. Clicking a brand stores
 * its mode array in the shared intent map and opens the link waiting page. Subclasses override the
 * loading and click steps and reuse getJingdingheData, a GET of SyroraInfo.getBrandUrl, and
 * getDevData, a JSON POST helper.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;
import com.valvito.threeinone.sqlite.SQLiteAetDataBaseManager;
import com.valvito.threeinone.widget.contactListView.ChineseToEnglish;
import com.valvito.threeinone.widget.contactListView.SideBarView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/*
 * 链接品牌界面
 */
public class IirLinkProLinearlayout extends ILinearLayout implements SideBarView.LetterSelectListener {

    protected ListView listView;
    /**
     * Shared with subclasses. initData here replaces the list object, while the server loads clear
     * and refill it, so notifyProDev rebinds the adapter every time.
     */
    protected ArrayList<IirBrandnameWithLinkEntity> data;
    private CommonAdapter<IirBrandnameWithLinkEntity> adapter;
    protected int dev_id;

    private SQLiteAetDataBaseManager sql;

    private SideBarView sideV;
    private TextView mTip;     //字母

    private Gson g;

    /**
     * One static client serves every instance and getDevData, so all calls share its connection
     * pool and threads.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    public IirLinkProLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;
        LayoutInflater.from(context).inflate(R.layout.iir_link_pro_linearlayout, this, true);
        g = new Gson();
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initTitle(HashMap<String, View> titleMap) {
        ((TextView) titleMap.get("layout_title")).setText(SyroraApplication.getStringResources(R.string.pinpai_title));
    }

    private void initView() {
        listView = getView(R.id.listview);
        sideV = getView(R.id.side_v);
        mTip = getView(R.id.tip);
        data = new ArrayList<>();
        // The adapter starts bound to the empty list created just above.
        adapter = new CommonAdapter<IirBrandnameWithLinkEntity>(context, data, R.layout.item_contactlistview) {
            @Override
            public void convert(ViewHolder holder, IirBrandnameWithLinkEntity iirKeyEntity, int position) {
                TextView title = holder.getView(R.id.title);
                TextView name = holder.getView(R.id.name);
                LinearLayout item = holder.getView(R.id.item);
                if (GeneralTool.isZh(context)) {
                    name.setText(iirKeyEntity.getBrandname());
                } else {
                    name.setText(iirKeyEntity.geteBrandname());
                }
                // 获取该分类首字母第一次出现的位置
                int section = getFirstLetterPosition(position);

                // A header shows only on the first row of a letter group, which relies on the list
                // being sorted; rows with the letter @ never get one. For example, letters @, A,
                // A, B show headers at rows 1 and 3.
                if (position == section && !data.get(position).getLetter().equals("@")) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(data.get(position).getLetter().toUpperCase());
                } else {
                    title.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    protected void initEvent() {
        sideV.setOnLetterSelectListen(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intentData.put("mode",data.get(position).getModelArray());
                IirLearnWaittingLinearlayout all = new IirLearnWaittingLinearlayout(context, iChange, intentData);
                iChange.changeInLayout(all);
            }
        });
    }

    /**
     * The database result replaces data with a new list object, so the adapter still points at the
     * old list until notifyProDev calls setmData.
     */
    protected void initData() {
        dev_id = (int) intentData.get("device_id");
        sql = new SQLiteAetDataBaseManager(IirControlActivity.nativeSqliteNa);
        data = sql.getBrandnameLink(dev_id);
        notifyProDev();
    }

    protected void notifyProDev() {
        // Plain String order on the letter field, stable for equal letters. @ (64) sorts before A
        // (65), so B, @, A becomes @, A, B. Every entity needs a non-null letter.
        Collections.sort(data, new Comparator<IirBrandnameWithLinkEntity>() {
            @Override
            public int compare(IirBrandnameWithLinkEntity lhs, IirBrandnameWithLinkEntity rhs) {
                return lhs.getLetter().compareTo(rhs.getLetter());
            }
        });
        adapter.setmData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // Needs the host to be a LinearLayoutActivity; the cast throws otherwise.
        super.onStart();
        ((LinearLayoutActivity) getActivity()).linkTag = 1;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    private int getFirstLetterPosition(int position) {
        // The row's letter is uppercased and passed through getCnAscii, then compared with the raw
        // first char of each item. Because the list is sorted, the first hit is the start of the
        // group; -1 comes back when nothing matches. The whole list is scanned once for every
        // bound row.
        int letter = ChineseToEnglish.getCnAscii(data.get(position).getLetter().toUpperCase().charAt(0));
        int len = data.size();
        for (int i = 0; i < len; i++) {
            if (letter == data.get(i).getLetter().charAt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将列表滚动到该字母第一次出现的位置
     */
    private void setListviewPosition(String letter) {
        int position = getFirstLetterPosition(letter);
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    /**
     * Same linear scan for a side bar letter. Only the first char counts, so "AB" matches like
     * "A", and an empty string throws on charAt.
     */
    public int getFirstLetterPosition(String letter) {
        int len = data.size();
        for (int i = 0; i < len; i++) {
            if (letter.charAt(0) == data.get(i).getLetter().charAt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pressing a letter scrolls the list and shows the tip, dragging updates the tip, and
     * releasing hides it. A letter with no brands leaves the list where it is.
     */
    @Override
    public void onLetterSelected(String s) {
        setListviewPosition(s);
        mTip.setText(s);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(String s) {
        setListviewPosition(s);
        mTip.setText(s);
    }

    @Override
    public void onLetterReleased(String s) {
        mTip.setVisibility(View.GONE);
    }

    /**
     * 获取机顶盒品牌
     */
    protected void getJingdingheData() {
        // The emitter wraps an asynchronous OkHttp call. subscribeOn(io) covers only the
        // enqueueing; the reply arrives on OkHttp's own thread, and observeOn moves the result to
        // the main thread, where data can be touched.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                Request request = new Request.Builder().url(SyroraInfo.getBrandUrl).build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure goes to the error consumer, which shows to_do_fail.
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String stb = null;
                        if (response.body() != null) {
                            stb = response.body().string();
                        }
                        emitter.onNext(stb);
                    }
                });
            }


        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.i("stb = " + s);
                        if (s == null) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                            return;
                        }
                        // The list is replaced only once a body has arrived and parsed, so a failed
                        // request keeps the old brands.
                        ArrayList<IirBrandnameWithLinkEntity> parsed = new ArrayList<>();
                        // Each element is mapped by Gson, its names are picked by locale, and the
                        // string brandid is parsed into brandId. Bad JSON or a non-numeric id
                        // throws out of this consumer, and RxJava passes the exception to the
                        // error consumer below.
                        JSONArray array = new JSONArray(s);
                        for (int i = 0; i < array.length(); i++) {
                            IirBrandnameWithLinkEntity entity = g.fromJson(array.getString(i), IirBrandnameWithLinkEntity.class);

                            if (GeneralTool.isZh(getContext())) {
                                entity.setNa(entity.getBrandname());
                                entity.setBrand(entity.getBrandname());
                            } else {
                                entity.setNa(entity.geteBrandname());
                                entity.setBrand(entity.geteBrandname());
                            }
                            entity.setBrandId(Integer.parseInt(entity.getBrandid()));
                            parsed.add(entity);
                        }
                        data.clear();
                        data.addAll(parsed);
                        notifyProDev();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                    }
                });

    }

    /**
     * Posts the JSON text as application/json and returns at once. The callback runs on an OkHttp
     * thread, so callers must move UI work to the main thread, as the learning subclass does with
     * its handler.
     */
    public static void getDevData(String url, String json, Callback callback) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        Request request = new Request.Builder().post(body).url(url).build();
        okHttpClient.newCall(request).enqueue(callback);
    }
}
