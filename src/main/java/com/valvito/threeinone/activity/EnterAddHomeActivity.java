/*
 * Shows two swipeable guide cards: one opens the main screen, and the other scans a QR code to
 * join a home. The constructor registers iLook on the shared DataLooked observable for add-user
 * replies, and onDestroy removes it. Tapping card type 1 starts CaptureActivity with request code
 * 1. onActivityResult parses uId, homeId and tag from the scanned JSON and calls
 * HomeService.addUserToHome. The reply then arrives through iLook: result 0 opens MainActivity and
 * finishes, result 3 shows the already-added toast, and any other result shows a failure toast.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.CommonUtil;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.widget.cardtantan.CardItemTouchHelperCallback;
import com.valvito.threeinone.widget.cardtantan.CardLayoutManager;
import com.valvito.threeinone.widget.cardtantan.OnSwipeListener;
import com.valvito.threeinone.widget.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterAddHomeActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout add_enter_add;
    private LinearLayout add_enter_enter;

    /**
     * Each entry is a card type, either 0 or 1, and is used as an index into the three guide
     * arrays below, which have two slots each. The adapter and the swipe callback share this list.
     */
    private ArrayList<Integer> data = new ArrayList<>();//卡片类型数据
    private MyAdapter adapter;

    /**
     * 命令回复数据监听器
     */
    private DataLook iLook;

    /**
     * Index 0 of each array styles card type 0 and index 1 styles card type 1.
     */
    private int[] guideLlDraw = new int[]{R.mipmap.add_h, R.mipmap.enter_h};
    private int[] guideIgDraw = new int[]{R.mipmap.guide_enter_h, R.mipmap.guide_add_h};
    private int[] guideTv = new int[]{R.string.h_add_enter_with_add, R.string.h_add_enter_with_enter};

    public EnterAddHomeActivity() {
        // Registration happens at construction, so the observer exists before onCreate. The reply
        // handler uses context, which init only sets during onCreate.
        addDataLook();
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_enter_add_with_h;

    }

    @Override
    protected void initView() {
        recyclerView = getView(R.id.enter_and_add);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        // The callback gets the same data list the adapter reads, so swipes act on the same card
        // entries.
        CardItemTouchHelperCallback cardCallback = new CardItemTouchHelperCallback(recyclerView.getAdapter(), data);
        cardCallback.setOnSwipedListener(new OnSwipeListener<Integer>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                MyAdapter.MyViewHolder myHolder = (MyAdapter.MyViewHolder) viewHolder;
                // Fades the card as it is dragged. With ratio 0.5, alpha becomes 1 - 0.5 * 0.2 =
                // 0.9, and it bottoms out at 0.8 when ratio reaches 1.
                viewHolder.itemView.setAlpha(1 - Math.abs(ratio) * 0.2f);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, Integer o, int direction) {
                MyAdapter.MyViewHolder myHolder = (MyAdapter.MyViewHolder) viewHolder;
                // Restores full opacity, because a recycled holder would otherwise keep the faded
                // alpha.
                viewHolder.itemView.setAlpha(1f);
            }

            @Override
            public void onSwipedClear() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 3000L);
            }

        });
        final ItemTouchHelper touchHelper = new ItemTouchHelper(cardCallback);
        final CardLayoutManager cardLayoutManager = new CardLayoutManager(recyclerView, touchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because adapter is created in initView inside it. Calling
        // it earlier would throw a NullPointerException on adapter.
        initData();


    }

    private void initData() {
        // Card type 0 (enter) is placed first and type 1 (scan to join) second.
        data.add(0);
        data.add(1);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void initEvent() {

    }

    /**
     * 添加命令监听器
     */
    private void addDataLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage xhcMessage) {
                try {
                    JSONObject jsonObject = new JSONObject(xhcMessage.data);
                    // Result 0 means the user was added, 3 shows the h_added text, and every other
                    // value shows the failure text.
                    if (OrderTool.getResult(jsonObject) == 0) {

                        ToastUtil.show(context, SyroraApplication.getStringResources(context,R.string.h_add_user_with_ok));
                        Intent intent = new Intent(EnterAddHomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (OrderTool.getResult(jsonObject) == 3) {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.h_added));
                    } else {
                        ToastUtil.show(context, SyroraApplication.getStringResources(context,R.string.h_add_user_with_no));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // Registers interest in the add-user order for the home id, then joins the shared
        // observable so replies reach respondAndUpdata.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_ADD_USER, OrderTool.ID_HOME));//监听加入家庭的回复命令
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * 删除命令监听器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in the constructor, so a destroyed activity stops receiving
        // replies.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {

    }

    private class MyAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_and_add_with_widget, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            LinearLayout ll = myHolder.addHomeLayout;
            LinearLayout key_ll = myHolder.key_ll;
            ImageView guide_widget_iv = myHolder.guide_widget_iv;
            TextView guide_widget_tv = myHolder.guide_widget_tv;

            // The card type read at this position selects the background, icon and text. The click
            // listener below reads data.get(position) again at tap time.
            ll.setBackgroundResource(guideLlDraw[data.get(position)]);
            guide_widget_iv.setBackgroundResource(guideIgDraw[data.get(position)]);
            guide_widget_tv.setText(guideTv[data.get(position)]);

            key_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //类型1扫码加入家庭，类型0进入主页
                    LogUtil.i("---------------------------------------tag = " + data.get(position));
                    if (data.get(position) == 1) {
                        // The scanner is only started when the camera check passes. An exception
                        // from startActivityForResult shows the same permission toast. Request
                        // code 1 is matched in onActivityResult.
                        if (CommonUtil.isCameraCanUse()){
                            try {
                                Intent intent = new Intent(EnterAddHomeActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, 1);
                            }catch (Exception e){
                                ToastUtil.show(context,"请打开此应用的摄像头权限");
                                LogUtil.i("请打开此应用的摄像头权限");

                            }
                        }else {
                            ToastUtil.show(context,"请打开此应用的摄像头权限");
                            LogUtil.i("请打开此应用的摄像头权限");
                        }
                    } else if (data.get(position) == 0) {
                        // finish removes this screen, so Back from MainActivity does not return
                        // here.
                        Intent intent = new Intent(EnterAddHomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout addHomeLayout, key_ll;
            ImageView guide_widget_iv;
            TextView guide_widget_tv;

            MyViewHolder(View itemView) {
                super(itemView);
                addHomeLayout = itemView.findViewById(R.id.add_h_ll);
                key_ll = itemView.findViewById(R.id.guide_add_h_the_key);
                guide_widget_iv = itemView.findViewById(R.id.guide_widget_iv);
                guide_widget_tv = itemView.findViewById(R.id.guide_widget_tv);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 1 with a non-null intent is handled; resultCode is not checked.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            //读取扫描到的内容
            String result = bundle.getString("qr_scan_result");
            LogUtil.i("------------------------------------------------qr data = " + result);
            try {
                // The scanned text must be JSON with int uId, int homeId and long tag. For
                // example, {"uId":5,"homeId":12,"tag":1000} leads to addUserToHome(5,
                // SyroraInfo.userId, 12, SyroraInfo.userNa, 1000). A parse failure or missing key
                // is caught and printed, and no request is sent.
                JSONObject jsonObject = new JSONObject(result);
                int uId = jsonObject.getInt("uId");
                int homeId = jsonObject.getInt("homeId");
                long tag = jsonObject.getLong("tag");


                HomeService homeService = ServiceApi.getInstance().getService(HomeService.class);
                // The outcome is not returned here; it arrives later through iLook as an add-user
                // reply.
                homeService.addUserToHome(uId, SyroraInfo.userId, homeId, SyroraInfo.userNa, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
