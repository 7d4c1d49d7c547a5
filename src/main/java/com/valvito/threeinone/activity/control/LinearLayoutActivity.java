/*
 * Runs a stacked-card screen in which a FrameLayout shows three LinearLayout cards: the top one at
 * full size and the two below it shrunk, faded and shifted down. changeInLayout pushes a new
 * ILinearLayout card. It demotes the two upper visible cards, drops the bottom child from the
 * frame, animates the new card in and appends it to llData, which keeps every card from the three
 * base layouts upward. changeOutLayout reverses this: it hands the top card's getReturnData to the
 * card below through onResult and refills the bottom slot from llData. The back key and the
 * title's left button either pop a card or finish the activity, and the shared title views are
 * reset before each change so the new top card can restyle them.
 */
package com.valvito.threeinone.activity.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;
import com.valvito.threeinone.widget.linearlayout.ILinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class LinearLayoutActivity extends BaseActivity implements ChangeCard {

    protected DeviceInfoModel devInfo;
    protected SceneActionInfoModel.SceneAction devAction;
    protected int generalTag;

    public DeviceInfoModel getDevInfo() {
        return devInfo;
    }

    public SceneActionInfoModel.SceneAction getDevAction() {
        return devAction;
    }

    public int getGeneralTag() {
        return generalTag;
    }

    /**
     * Shared title bar views; restoreTitleEvent resets them and each top card restyles them in
     * initTitle through titleViewArray.
     */
    protected TextView layout_title;
    protected ImageView layout_return;
    protected LinearLayout layout_left_ll;
    protected ImageView layout_right_add;
    protected TextView layout_keep;
    protected LinearLayout layout_right_ll;


    private FrameLayout fl;
    /**
     * Shared by every animator here and by the pop delay in changeOutLayout(int).
     */
    private int duration = 200;//动画持续时间
    /**
     * Card stack in push order: ll1, ll2 and ll3 first, then each pushed card. Once a card is
     * pushed, the last three entries match fl's three children from bottom to top. A size of 5 or
     * more means at least two pushed cards, which is the minimum changeOutLayout accepts.
     */
    private LinkedList<LinearLayout> llData = new LinkedList<>();
    public ArrayList<IirDevLearnTheKeyModel> learnKeydata = new ArrayList<>();
    /**
     * Maps title view names to their views, and is handed to each card's initTitle so it can
     * restyle the shared title bar.
     */
    protected HashMap<String, View> titleViewArray;
    protected HashMap<String, Object> returnData = new HashMap<>();//固定格式返回数据
    /**
     * Created with the activity on the main thread, so runnables posted by changeOutLayout(int)
     * run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_iir_control;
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
        titleViewArray.put("layout_left_ll", layout_left_ll);
        titleViewArray.put("layout_return", layout_return);
        titleViewArray.put("layout_title", layout_title);
        titleViewArray.put("layout_right_ll", layout_right_ll);
        titleViewArray.put("layout_right_add", layout_right_add);
        titleViewArray.put("layout_keep", layout_keep);

        fl = getView(R.id.iir_kp_fl);

        // Seeds llData with the three base cards, which are never removed: changeOutLayout only
        // pops when size is 5 or more, and onDestroy stops at 3.
        llData.add((LinearLayout) getView(R.id.ll1));
        llData.add((LinearLayout) getView(R.id.ll2));
        llData.add((LinearLayout) getView(R.id.ll3));
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only entries beyond the three base layouts are stopped and destroyed, and pollLast
        // removes them as it goes.
        while (llData.size() > 3) {
            ILinearLayout layer = (ILinearLayout) llData.pollLast();
            layer.onStop();
            layer.onDestroy();
        }
    }

    public int linkTag = 1;

    /*控制当前图层*/
    // 淡入新的图层，并初始化其标题
    @Override
    public void changeInLayout(ILinearLayout layout) {
        // Resets title listeners and hides the optional title buttons first, so the incoming
        // card's initTitle at the end starts from a known state.
        restoreTitleEvent();
        /*................................上移三个LinearLayout动画start................................................*/
        LinearLayout ll3 = (LinearLayout) fl.getChildAt(2);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll3, "scaleX", 0.9f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ll3, "alpha", 0.65f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(ll3, "translationY", getResources().getDimension(R.dimen.y30));
        animator1.setDuration(duration);
        animator2.setDuration(duration);
        animator3.setDuration(duration);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(animator1).with(animator2).with(animator3);
        animatorSet1.start();
        if (ll3 instanceof ILinearLayout) {
            ILinearLayout preLayout = (ILinearLayout) ll3;
            preLayout.onStop();//停止定时
        }

        // Child 1 becomes the bottom card at 0.79 scale and 0.3 alpha, shifted down by y59.
        LinearLayout ll2 = (LinearLayout) fl.getChildAt(1);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(ll2, "scaleX", 0.79f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(ll2, "alpha", 0.3f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(ll2, "translationY", getResources().getDimension(R.dimen.y59));
        animator4.setDuration(duration);
        animator5.setDuration(duration);
        animator6.setDuration(duration);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(animator4).with(animator5).with(animator6);
        animatorSet2.start();

        // The old bottom card leaves the frame but stays in llData with its demoted properties, so
        // changeOutLayout can put it back later.
        LinearLayout ll1 = (LinearLayout) fl.getChildAt(0);
        fl.removeView(ll1);
        // The new card animates to full scale and opacity while sliding in from 100 px to the
        // left.
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(layout, "scaleX", 1.0f);
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(layout, "alpha", 1.0f);
        ObjectAnimator animator9 = ObjectAnimator.ofFloat(layout, "translationX", -100, 0);
        animator7.setDuration(duration);
        animator8.setDuration(duration);
        animator9.setDuration(duration);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.play(animator7).with(animator8).with(animator9);
        animatorSet3.start();

        // Added last, so it is drawn on top as child 2; onCreate, onStart and initTitle then run
        // in that order.
        fl.addView(layout);
        llData.add(layout);
        layout.onCreate();//配置数据
        layout.onStart();//开始运行
        layout.initTitle(titleViewArray);//初始化标题样式

    }

    /*控制当前图层*/
    // 淡出当前图层，并把结果交给上一层
    @Override
    public void changeOutLayout() {
        /*................................下移三个LinearLayout动画start................................................*/

        if (llData.size() < 5) {
            // Below 5 entries there is at most one pushed card over the three base cards, so
            // nothing is popped; the back key and left button finish the activity at that size
            // instead.
            return;
        }
        restoreTitleEvent();
        // Child 1, the middle card, returns to full scale, opacity and position and becomes the
        // new top.
        LinearLayout ll1 = (LinearLayout) fl.getChildAt(1);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(ll1, "scaleX", 1.0f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(ll1, "alpha", 1.0f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(ll1, "translationY", getResources().getDimension(R.dimen.y30), 0);
        animator4.setDuration(duration);
        animator5.setDuration(duration);
        animator6.setDuration(duration);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(animator4).with(animator5).with(animator6);
        animatorSet2.start();

        // Child 0 moves from the bottom slot at y59 to the middle slot at 0.9 scale, 0.65 alpha
        // and y30.
        LinearLayout ll2 = (LinearLayout) fl.getChildAt(0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll2, "scaleX", 0.9f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ll2, "alpha", 0.65f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(ll2, "translationY", getResources().getDimension(R.dimen.y59), getResources().getDimension(R.dimen.y30));
        animator1.setDuration(duration);
        animator2.setDuration(duration);
        animator3.setDuration(duration);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(animator1).with(animator2).with(animator3);
        animatorSet1.start();
        // 把最顶的移出
        LinearLayout ll3 = (LinearLayout) fl.getChildAt(2);
        // The popped card passes getReturnData to the card below through onResult, then is stopped
        // and destroyed. With 5 or more entries, child 1 is the second-last llData entry, which is
        // a pushed card.
        if (ll3 instanceof ILinearLayout) {
            ILinearLayout preLayout = (ILinearLayout) ll1;
            ILinearLayout curLayout = (ILinearLayout) ll3;
            preLayout.onResult(curLayout.getReturnData());//把返回数据交给上一层
            curLayout.onStop();//停止定时
            curLayout.onDestroy();//销毁资源
        }
        fl.removeView(ll3);
        llData.removeLast();

        // Example: llData [ll1, ll2, ll3, A, B] with fl [ll3, A, B]. Popping B leaves size 4,
        // get(1) is ll2, and inserting it at index 0 gives fl [ll2, ll3, A].
        int size = llData.size();
        LinearLayout ll4 = llData.get(size - 3);
        fl.addView(ll4, 0);//把底层放到底，复用
        // The card now on top resumes with onStart and restyles the title; onCreate is not run
        // again for it.
        ILinearLayout llNew = (ILinearLayout) llData.getLast();
        llNew.onStart();//开始运行
        llNew.initTitle(titleViewArray);//恢复标题样式
    }

    @Override
    public void changeOutLayout(int num) {
        // Every pop is posted with the same delay, duration * num. For num 2, both run 400 ms
        // later, one after the other on the handler, and each returns early once llData has fewer
        // than 5 entries.
        for (int i = 0; i < num; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeOutLayout();
                }
            }, duration * num);
        }
    }

    private void getInAnimator() {
    }

    /**
     * Makes this activity the click listener for both title side areas and hides the add and keep
     * views; cards reapply their own styling afterwards in initTitle.
     */
    private void restoreTitleEvent() {
        layout_left_ll.setOnClickListener(this);
        layout_right_ll.setOnClickListener(this);
        layout_right_add.setVisibility(View.GONE);
        layout_keep.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With fewer than 5 entries, back finishes the activity. Otherwise the top card's
        // layoutreturn runs before it is popped. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (llData.size() < 5) {
                finish();
            } else {
                ((ILinearLayout) llData.getLast()).layoutreturn();
                changeOutLayout();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                // Same rule as the back key in onKeyDown.
                if (llData.size() < 5) {
                    finish();
                    break;
                }
                ((ILinearLayout) llData.getLast()).layoutreturn();
                changeOutLayout();
                break;
            case R.id.layout_right_ll:
                ((ILinearLayout) llData.getLast()).rightListern();
                break;
            default:
                break;
        }

    }
}
