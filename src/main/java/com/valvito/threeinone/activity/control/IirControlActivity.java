/*
 * Runs a stack of control pages inside one FrameLayout that shows three layers, with each switch
 * animated. llData holds the three template layouts and then each pushed page. changeInLayout
 * sinks the two visible layers, drops the bottom one and adds the new page on top; changeOutLayout
 * reverses this and hands the top page's return data to the page beneath. The Back key and
 * title-bar clicks go to the top page through ILinearLayout, and each page gets the shared title
 * views through initTitle.
 */
package com.valvito.threeinone.activity.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;
import com.valvito.threeinone.widget.linearlayout.ILinearLayout;
import com.valvito.threeinone.widget.linearlayout.IirControlLinearLayout;

import java.util.HashMap;
import java.util.LinkedList;

public class IirControlActivity extends LinearLayoutActivity implements ChangeCard {
    public static String araeSqliteNa = "citychina.db";
    /**
     * Title-bar views keyed by their id names; the same map goes to each page's initTitle, so the
     * active page can configure the shared bar.
     */
    private HashMap<String,View> titleViewArray;

    private ImageView layout_return ; // 左图片
    private TextView layout_title ; // 中心文字
    private LinearLayout layout_left_ll;  // 整个左布局
    private LinearLayout layout_right_ll;  // 整个右布局
    private ImageView layout_right_add ;
    private TextView layout_keep;
    /**
     * Animation length in milliseconds for every transition, and also the delay unit in
     * changeOutLayout(int).
     */
    private int duration = 200;

    private FrameLayout fl ;

    public static String nativeSqliteNa = "Syrora_Remote.db";

    /**
     * The first three entries are the templates added in initView and each later entry is a pushed
     * page, so size 4 means only the root page is open.
     */
    private LinkedList<LinearLayout> llData = new LinkedList<>();

    public LinkedList<LinearLayout> getLlData() {
        return llData;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_iir_control ;
    }

    @Override
    protected void initView() {

        layout_left_ll = getView(R.id.layout_left_ll, this);
        layout_return = getView(R.id.layout_return);
        layout_title = getView(R.id.layout_title);

        layout_right_ll = getView(R.id.layout_right_ll, this);
        layout_right_add = getView(R.id.layout_right_add);
        layout_keep = getView(R.id.layout_keep);

        titleViewArray = new HashMap<>();
        titleViewArray.put("layout_left_ll",layout_left_ll);
        titleViewArray.put("layout_return",layout_return);
        titleViewArray.put("layout_title",layout_title);
        titleViewArray.put("layout_right_ll",layout_right_ll);
        titleViewArray.put("layout_right_add",layout_right_add);
        titleViewArray.put("layout_keep",layout_keep);

        // 整个显示布局对象
        fl = getView(R.id.iir_kp_fl);
        // 遥控布局模板
        llData.add((LinearLayout) getView(R.id.ll1));
        // 下一层布局模板
        llData.add((LinearLayout) getView(R.id.ll2));
        // 顶层布局模板
        llData.add((LinearLayout) getView(R.id.ll3));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWithData runs after super.onCreate because changeInLayout needs fl, the template
        // entries and titleViewArray to exist already.
        initWithData();

    }

    /**
     * 读取Intent数据并加载初始布局
     */
    protected void initWithData(){
        Intent intent = getIntent();
        devInfo = (DeviceInfoModel) intent.getSerializableExtra("dev_info");
        generalTag = intent.getIntExtra("general_tag" , 1);
        // 将下一层布局加入显示布局中
        IirControlLinearLayout iirKp = new IirControlLinearLayout(context,this);
        iirKp.setTag("IirControlLinearLayout");
        // The root page becomes llData's fourth entry; changeOutLayout never pops it, since it
        // needs at least five entries.
        changeInLayout(iirKp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With only the root page open, Back closes the activity. Otherwise the top page gets
            // layoutreturn before it is popped, so it acts before onResult and onDestroy.
            if(llData.size() < 5){
                finish();
                return true;
            }
            ILinearLayout ii = (ILinearLayout) llData.getLast();
            ii.layoutreturn();
            changeOutLayout();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The left title area pops like Back, but at the root page only layoutreturn runs:
        // changeOutLayout returns early and nothing finishes the activity.
        if (i == R.id.layout_left_ll) {
            ILinearLayout ii = (ILinearLayout) llData.getLast();
            ii.layoutreturn();
            changeOutLayout();


        } else if (i == R.id.layout_right_ll) {
            // The right title area is handled entirely by the top page's rightListern.
            ILinearLayout ii = (ILinearLayout) llData.getLast();
            ii.rightListern();

        }

    }

    /**
     * 恢复titlebar的左右点击事件
     */
    private void restoreTitleEvent(){
        // Re-registers this activity on both title halves and hides the add and keep views, so
        // each page's initTitle starts from the same bar state.
        layout_left_ll.setOnClickListener(this);
        layout_right_ll.setOnClickListener(this);
        layout_right_add.setVisibility(View.GONE);
        layout_keep.setVisibility(View.GONE);
    }

    @Override
    public void changeInLayout(ILinearLayout iLinearLayout) {
        // Push assumes fl holds three children, bottom at index 0 and top at index 2. If fl starts
        // as [ll1, ll2, ll3], pushing page A gives fl [ll2, ll3, A] and llData [ll1, ll2, ll3, A].
        restoreTitleEvent();

        // 将上一层layout模拟成按下后的效果
        LinearLayout ll0 = (LinearLayout) fl.getChildAt(2);
        ObjectAnimator a0 = ObjectAnimator.ofFloat(ll0, "scaleX",0.9f);
        ObjectAnimator a1 = ObjectAnimator.ofFloat(ll0, "alpha",0.65f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(ll0, "translationY",this.getResources().getDimension(R.dimen.y30));

        a0.setDuration(duration);
        a1.setDuration(duration);
        a2.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(a0).with(a1).with(a2);
        animatorSet.start();

        if(ll0 instanceof ILinearLayout){
            ILinearLayout il0 = (ILinearLayout) ll0;
            il0.onStop();
        }


        // 将第一层layout 提高
        LinearLayout ll1 = (LinearLayout) fl.getChildAt(1);
        ObjectAnimator a011 = ObjectAnimator.ofFloat(ll1, "scaleX",0.79f);
        ObjectAnimator a111 = ObjectAnimator.ofFloat(ll1, "alpha",0.3f);
        ObjectAnimator a211 = ObjectAnimator.ofFloat(ll1, "translationY",this.getResources().getDimension(R.dimen.y59));

        a011.setDuration(duration);
        a111.setDuration(duration);
        a211.setDuration(duration);

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(a011).with(a111).with(a211);
        animatorSet1.start();


        // 移除最底层layout
        LinearLayout ll01 = (LinearLayout) fl.getChildAt(0);
        // Removing one child before adding one keeps fl at three children, which the getChildAt(2)
        // calls depend on.
        fl.removeView(ll01);

        // 将新加的布局展开
        LinearLayout temp = iLinearLayout;

        ObjectAnimator a = ObjectAnimator.ofFloat(temp, "scaleX",1.0f);
        ObjectAnimator a111111 = ObjectAnimator.ofFloat(temp, "alpha",1.0f);
        ObjectAnimator a2111111 = ObjectAnimator.ofFloat(temp, "translationX",-100,0);

        a.setDuration(duration);
        a111111.setDuration(duration);
        a2111111.setDuration(duration);

        AnimatorSet animatorSet11111 = new AnimatorSet();
        animatorSet11111.play(a).with(a111111).with(a2111111);
        animatorSet11111.start();

        fl.addView(temp);
        // The page goes into fl and llData before its lifecycle calls, so llData.getLast() already
        // returns it during onCreate and onStart. initTitle runs last, on the freshly reset title
        // bar.
        llData.add(temp);
        iLinearLayout.onCreate();
        iLinearLayout.onStart();
        iLinearLayout.initTitle(titleViewArray);

    }

    @Override
    public void changeOutLayout() {
        // Needs the root page plus at least one more page. For example, llData [ll1, ll2, ll3, A,
        // B] (size 5) pops B; at size 4 the method returns here.
        if(llData.size() < 5){
            return;
        }
        restoreTitleEvent();
        // 第一层layout 下沉
        LinearLayout ll11 = (LinearLayout) fl.getChildAt(1);
        ObjectAnimator a011 = ObjectAnimator.ofFloat(ll11, "scaleX",1.0f);
        ObjectAnimator a111 = ObjectAnimator.ofFloat(ll11, "alpha",1.0f);
        ObjectAnimator a211 = ObjectAnimator.ofFloat(ll11, "translationY",this.getResources().getDimension(R.dimen.y30),0);

        a011.setDuration(duration);
        a111.setDuration(duration);
        a211.setDuration(duration);

        AnimatorSet animatorSet11 = new AnimatorSet();
        animatorSet11.play(a011).with(a111).with(a211);
        animatorSet11.start();



        // 上层layout 隐藏
        LinearLayout ll10 = (LinearLayout) fl.getChildAt(0);
        ObjectAnimator a01 = ObjectAnimator.ofFloat(ll10, "scaleX",0.9f);
        ObjectAnimator a1 = ObjectAnimator.ofFloat(ll10, "alpha",0.65f);
        ObjectAnimator a21 = ObjectAnimator.ofFloat(ll10, "translationY",this.getResources().getDimension(R.dimen.y59),this.getResources().getDimension(R.dimen.y30));

        a01.setDuration(duration);
        a1.setDuration(duration);
        a21.setDuration(duration);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(a01).with(a1).with(a21);
        animatorSet2.start();


        // 最上层layout 回调并消失
        LinearLayout ll12 = (LinearLayout) fl.getChildAt(2);
        // The page beneath gets getReturnData through onResult before the top page is stopped and
        // destroyed. The cast of ll11 holds because with five or more entries it is a pushed page.
        if(ll12 instanceof ILinearLayout){
            ILinearLayout il11 = (ILinearLayout) ll11;
            ILinearLayout il12 = (ILinearLayout) ll12;
            il11.onResult(il12.getReturnData());  // 调用下一层，更新当前层
            il12.onStop();
          il12.onDestroy();
        }
        fl.removeView(ll12);

        llData.removeLast();

        // Refills the bottom slot with the entry three below the new top. After B is removed,
        // get(4-3) is ll2, so fl goes back from [ll3, A] to [ll2, ll3, A].
        LinearLayout ll = llData.get(llData.size()-3);
        fl.addView(ll,0);

        // The page that is shown again gets onStart and initTitle but no second onCreate.
        ILinearLayout il1 = (ILinearLayout) llData.getLast();
        il1.onStart();
        il1.initTitle(titleViewArray);

    }


    /**
     * 需要多层返回时
     * @param index
     */
    @Override
    public void changeOutLayout(int index) {
        // Every pop is posted with the same delay, duration*index. For index 3 that is three pops,
        // each due after 600 ms; any pop that finds fewer than five entries returns without
        // change.
        for (int i = 0; i < index; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IirControlActivity.this.changeOutLayout();
                }
            }, duration*index);
        }
    }


    private Handler handler = new Handler();


    private void getInAnimator(){


    }


    /**
     * 红外码文件下载地址
     * @param companytype
     * @param typeId
     */
    public static String getFileUrl(int companytype , String typeId){
        // The result is toServer of the base string followed by companytype, "/codes/", typeId and
        // ".txt"; for example, companytype 5 and typeId "12" end in "5/codes/12.txt".
        return SyroraInfo.toServer("http://203.0.113.5:8084/update/ir/download?path=") + companytype+"/codes/"+typeId+".txt";
    }

    public static String getDefineUrl(String typeId){
        // Uses the same base as getFileUrl but no company, so the path ends in "/defined/codes/" +
        // typeId + ".txt".
        return SyroraInfo.toServer("http://203.0.113.5:8084/update/ir/download?path=") +"/defined/codes/"+typeId+".txt";
    }
    public static int[] proDrawId = new int[]{
            R.mipmap.iir_dev_ff2,
            R.mipmap.iir_dev_ff3,
            R.mipmap.iir_dev_feb,
            R.mipmap.iir_dev_fee,
            R.mipmap.iir_dev_ff3,
            R.mipmap.iir_dev_fea,
            R.mipmap.iir_dev_fec,
            R.mipmap.iir_dev_ff3,
            R.mipmap.iir_dev_fe9
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys every pushed page, leaving only the three templates.
        while(llData.size()>3) {
            ILinearLayout ii = (ILinearLayout) llData.pollLast();
            ii.onStop();
            ii.onDestroy();
        }
    }
}
