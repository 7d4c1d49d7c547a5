/*
 * Shows one bottom-anchored PopupWindow through static state, and rotates an arrow image to go
 * with it. setPop creates the window, shows it at the bottom centre of the anchor's window and
 * sets isShowing. closePop dismisses it and clears both fields. addActionPop fills a grid with
 * rooms; tapping a room brings back the tab strip and jumps the pager to the tapped index.
 * creatScenePop shows the new-scene choices and starts the edit screen for one of them.
 * setAnimation turns the caller's arrow image.
 */
package com.valvito.threeinone.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.activity.scene.EditSceneActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.model.SceneRoomInfoModel;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.List;

/**
 * 封装PopupWindow
 */
public class PopUtil {
    /**
     * Holds only the window most recently created by setPop. It is null after closePop.
     */
    private static PopupWindow popupWindow;
    /**
     * Set in setPop and cleared only in closePop, so it does not reflect a window dismissed by any
     * other route.
     */
    private static boolean isShowing;

    /**
     * When no window is held, this does nothing. Otherwise it clears the flag, dismisses the
     * window and drops the reference, so a second call is harmless.
     */
    public static void closePop() {
        if (popupWindow != null) {
            isShowing = false;
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Returns the static flag, not the window's own isShowing state.
     */
    public static boolean isShowing() {
        if (isShowing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示房间列表的pop，点击后切换到对应房间
     */
    public static void addActionPop(final Context context, final View view, final ImageView img, final View ll_show_list, final IndicatorViewPager indicatorViewPager, final ScrollIndicatorView scrollIndicatorView, List<SceneRoomInfoModel.RoomData> list) {
        // Returns before anything is inflated, so no window is created and isShowing keeps its old
        // value.
        if (list == null || list.isEmpty()) {
            return;
        }
        View pop = LayoutInflater.from(context).inflate(R.layout.pop_room_list, null, false);
        // The window is already on screen here; the grid gets its adapter and click listener just
        // after.
        setPop(context, pop, view);
        GridView gridView = pop.findViewById(R.id.grid_view);
        CommonAdapter<SceneRoomInfoModel.RoomData> adapter = new CommonAdapter<SceneRoomInfoModel.RoomData>(context, list, R.layout.grid_view_room_item) {
            @Override
            public void convert(ViewHolder holder, SceneRoomInfoModel.RoomData item, int position) {
                TextView textView = holder.getView(R.id.tv_room_name);
                ImageView imageView = holder.getView(R.id.img);
                // Looks up a mipmap by name; room type 3, for example, gives "editor_r_3". When no
                // such resource exists, getIdentifier returns 0, and setBackgroundResource(0)
                // clears the background.
                int id = context.getResources().getIdentifier("editor_r_" + item.getRoomType(), "mipmap", context.getPackageName());
                imageView.setBackgroundResource(id);
                textView.setText(item.getRoomName(context));
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // the room pages (the anchor) come back with the tab strip
                view.setVisibility(View.VISIBLE);
                scrollIndicatorView.setVisibility(View.VISIBLE);
                ll_show_list.setVisibility(View.GONE);
                // The grid position is used as the pager page index, so the room list order must
                // match the pager's page order. Passing false switches pages without smooth
                // scrolling.
                indicatorViewPager.setCurrentItem(position, false);
                img.setBackgroundResource(R.mipmap.img_down_action);
                PopUtil.closePop();
            }
        });
    }


    /**
     * 新建情景模式的pop
     */
    public static void creatScenePop(final Context context, View view, final ImageView img) {
        View pop = LayoutInflater.from(context).inflate(R.layout.pop_new_scene, null, false);
        setPop(context, pop, view);
        TextView btn_perform = pop.findViewById(R.id.btn_perform_new_scene);
        TextView btn_linkage = pop.findViewById(R.id.btn_linkage_new_scene);
        View ll_view = pop.findViewById(R.id.ll_view);
        btn_perform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_linkage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException unless the context is an Activity.
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, EditSceneActivity.class);
                intent.putExtra("flag", 0);
                // The result comes back to this activity's onActivityResult with request code
                // 1005. The extra "flag" is set to 0.
                activity.startActivityForResult(intent, 1005);
                PopUtil.closePop();
                setAnimation(img, 180);
            }
        });
        // Tapping the ll_view area closes the window and turns the arrow, just as the linkage
        // button does.
        ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUtil.closePop();
                setAnimation(img, 180);
            }
        });
    }

    private static void setPop(Context context, View pop, View view) {
        // Full width, with height taken from the content.
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // showAtLocation uses the anchor's window token, so the anchor must already be attached to
        // a window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        isShowing = true;
    }

    public static void setAnimation(ImageView img, int i) {
        // Rotates about the image centre, from 0 to i degrees.
        RotateAnimation snrore_arrow_animation = new RotateAnimation(0, i, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        snrore_arrow_animation.setInterpolator(new LinearInterpolator());
        snrore_arrow_animation.setDuration(200);
        // fillAfter keeps the final angle. Each call starts again from 0, so two calls with 180
        // end at 180, not 360.
        snrore_arrow_animation.setFillAfter(true);
        img.startAnimation(snrore_arrow_animation);
    }


}
