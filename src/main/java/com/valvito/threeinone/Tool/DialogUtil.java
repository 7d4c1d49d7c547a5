/*
 * Builds bottom-anchored dialogs for an update prompt, a two-step scene edit or delete choice, a
 * weekday cycle picker, and wheel pickers for device type, temperature type, a value range, a
 * delay time and a time range. Each public dialog builder returns early while the shared static
 * dialog is showing, then calls getDialog, which inflates the layout, creates and shows a
 * CustomDialog and stores it in that field. Confirm and cancel handlers call closeDialog, and the
 * dismiss listener then clears the field. Results go back by writing into the passed TextView or
 * through the caller's callback interfaces. The static viewList carries the weekday selection
 * between onTouchView and the cycle dialog's confirm button.
 */
package com.valvito.threeinone.Tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.service.SceneService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.activity.scene.EditSceneActivity;
import com.valvito.threeinone.activity.scene.EnvironmentConditionActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneInfoModel;
import com.valvito.threeinone.widget.CustomDialog;
import com.valvito.threeinone.widget.wheel.WheelView;
import com.xiaomi.market.sdk.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {
    /**
     * The one dialog this class keeps track of. getDialog sets it and its dismiss listener clears
     * it, so a non-null showing value blocks every builder from opening a second dialog.
     */
    private static Dialog dialog;
    /**
     * Selected weekday views of the cycle dialog. The field is static, so it keeps View references
     * after the dialog closes until a confirm or a new cycle dialog clears it.
     */
    private static List<View> viewList = new ArrayList<>();

    /**
     * Shows the version prompt. With a null response only fallback labels are shown, but the
     * confirm button still calls UpdateUtil.updateVersion in both cases.
     */
    public static void updateVersion(Context context, final UpdateResponse updateResponse) {
        if (dialog != null && dialog.isShowing())
            return;
        View root = getDialog(context, R.layout.dialog_update_version);

        ImageView dialog_close = root.findViewById(R.id.dialog_close);

        // 可更新至
        TextView tv_update_num = root.findViewById(R.id.tv_update_num);
        TextView tv_content = root.findViewById(R.id.tv_content);
        // 确认升级
        TextView update_version = root.findViewById(R.id.update_version);

        if (updateResponse != null) {
            tv_update_num.setText("可更新至V" + updateResponse.versionName);
            tv_content.setText(updateResponse.updateLog);
            update_version.setText("确认升级");
        } else {
            tv_update_num.setText("更新至最新版本");
            tv_content.setText("");
            update_version.setText("暂无升级");
        }

        // Starts the update through UpdateUtil before dismissing, so the update call still runs
        // with the dialog on screen.
        update_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UpdateUtil.updateVersion(context);

                DialogUtil.closeDialog();
            }
        });

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });
    }

    /**
     * flag selects the screen. Any value other than 1 shows the edit button and the first delete
     * button. Value 1 hides edit and shows the confirmation text with the second delete label.
     */
    public static void editSceneDialog(final Context context, final SceneService sceneService, final int sceneId, final SceneInfoModel.SceneData data, int flag) {
        if (dialog != null && dialog.isShowing())
            return;
        View root = getDialog(context, R.layout.dialog_scene);
        ImageView dialog_close = root.findViewById(R.id.dialog_close);//关闭对话框
        TextView text_delete = root.findViewById(R.id.text_delete);//您确认要删除此场景吗？
        TextView btn_edit_scene = root.findViewById(R.id.btn_edit_scene);//修改场景
        TextView delete_scene = root.findViewById(R.id.delete_scene);//删除场景
        if (flag != 1) {
            text_delete.setVisibility(View.GONE);
            btn_edit_scene.setVisibility(View.VISIBLE);
            delete_scene.setVisibility(View.VISIBLE);
            delete_scene.setText(R.string.delete_scene);
        } else {
            text_delete.setVisibility(View.VISIBLE);
            btn_edit_scene.setVisibility(View.GONE);
            delete_scene.setVisibility(View.VISIBLE);
            delete_scene.setText(R.string.delete_scene_again);
        }
        btn_edit_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity, because the edit screen is started for a
                // result. Request code 1005 is what the caller sees in onActivityResult, together
                // with the flag, sceneId and sceneSwitch extras.
                Activity now = (Activity) context;
                Intent intent = new Intent(now, EditSceneActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("sceneId", sceneId);
                intent.putExtra("sceneSwitch", data.getSceneSwitch());
                now.startActivityForResult(intent, 1005);
                DialogUtil.closeDialog();
            }
        });
        delete_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flag 0 leads to the confirmation step. Any other value, including 1,
                // deletes at once. A call with flag 2 therefore shows the first screen but deletes
                // on the first tap.
                if (flag == 0) {
                    // Closing first matters: while the old dialog is still showing, the guard at
                    // the top would make the recursive call with flag 1 return early.
                    DialogUtil.closeDialog();
                    editSceneDialog(context, sceneService, sceneId, data, 1);
                } else {
                    // The dialog is closed before the delete call. A failing delete is only
                    // printed, and nothing is shown to the user.
                    try {
                        DialogUtil.closeDialog();
                        sceneService.delete(SyroraInfo.userId, sceneId, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });
    }


    /**
     * cycle holds the currently selected day labels. Each day view whose text appears in it starts
     * highlighted and is added to viewList. On confirm, the chosen labels are turned into
     * tv_cycle's text.
     */
    public static void executeCycleDialog(final Context context, String cycle, final TextView tv_cycle) {
        if (dialog != null && dialog.isShowing())
            return;

        View root = getDialog(context, R.layout.dialog_execute_cycle);
        // drop selections left over from a dialog that was dismissed without confirming
        viewList.clear();
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);

        TextView btn_ok = root.findViewById(R.id.btn_ok);
        // btn_only is the exclusive option. onTouchView deselects the weekdays when it is tapped,
        // and tapping a weekday deselects it.
        onTouchView(context, root, cycle, R.id.btn_only);
        onTouchView(context, root, cycle, R.id.tv_onday);
        onTouchView(context, root, cycle, R.id.tv_tuesday);
        onTouchView(context, root, cycle, R.id.tv_wednesday);
        onTouchView(context, root, cycle, R.id.tv_thursday);
        onTouchView(context, root, cycle, R.id.tv_friday);
        onTouchView(context, root, cycle, R.id.tv_saturday);
        onTouchView(context, root, cycle, R.id.tv_sunday);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
                // Joins the selected labels with trailing spaces. With Mon and Tue selected, s1
                // becomes "Mon Tue ". The contains check skips a label whose text already occurs
                // anywhere in s1.
                String s1 = "";
                for (View tv_view : viewList) {
                    TextView tv = (TextView) tv_view;
                    if (tv != null && tv.getText() != null && !s1.contains(tv.getText())) {
                        s1 += tv.getText() + " ";
                    }
                }
                // Emptied after reading so the next cycle dialog starts with no stale selections.
                viewList.clear();
                // The joined labels go to DisplayUtil.binaryNumber, and that result goes to
                // binaryDate, which produces the display text.
                String binaryNumber = DisplayUtil.binaryNumber(context, s1);
                String day = DisplayUtil.binaryDate(context, binaryNumber);
                tv_cycle.setText(day);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });
    }


    // 选择设备类型
    public static void selectDeviceDialog(final Context context, final TextView tv, final EnvironmentConditionActivity.TurnEnvType turnEnvType, final List<String> list) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View root = getDialog(context, R.layout.dialog_select_device);
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);
        TextView btn_ok = root.findViewById(R.id.btn_ok);
        final WheelView wheel_control = root.findViewById(R.id.wheel_control);
        for (String s : list){
            wheel_control.addData(s);
        }
        // Starts the wheel on the entry matching tv's current text. Text not in the list gives -1,
        // which is clamped to the first entry.
        int i = list.indexOf(tv.getText().toString());
        i = i < 0 ? 0 : i;
        setWheel(wheel_control, false, i);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty centre item resets tv to the placeholder text in the line colour and
                // skips the callback. Otherwise the list index of the item goes to turnEnvType.
                String centerItem = (String) wheel_control.getCenterItem();
                if (!"".equals(centerItem)) {
                    tv.setTextColor(context.getResources().getColor(R.color.black_4));
                    turnEnvType.turnEnvType(list.indexOf(centerItem));
                    tv.setText(centerItem);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.color_line));
                    tv.setText(context.getResources().getString(R.string.indoor_environment_control));
                }
                DialogUtil.closeDialog();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });

    }

    // 选择温度类型
    public static void selectTmpialog(final Context context, final TextView tv, final EnvironmentConditionActivity.TurnEnvType turnEnvType, final List<String> list) {
        if (dialog != null && dialog.isShowing())
            return;
            // tv must carry an Integer tag under env_type. The type is 1-based, so type 3 centres
            // wheel index 2, while 0 stays at index 0.
            final int type = (Integer) tv.getTag(R.id.env_type);
            View root = getDialog(context, R.layout.dialog_select_device);
            TextView btn_cancel = root.findViewById(R.id.btn_cancel);
            TextView btn_ok = root.findViewById(R.id.btn_ok);
            final WheelView wheel_control = root.findViewById(R.id.wheel_control);
            for (String s : list){
                wheel_control.addData(s);
            }
            setWheel(wheel_control, false, type > 0 ? (type-1) : type);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {
                    String centerItem = (String) wheel_control.getCenterItem();
                    tv.setText(centerItem);

                    // Converts the centred index back to a 1-based type and only calls back when
                    // it changed. With type 2, centring index 1 gives 2 and no callback runs.
                    if (type != (list.indexOf(centerItem)+1)) {
                        turnEnvType.turnEnvType(list.indexOf(centerItem) + 1);
                    }
                    DialogUtil.closeDialog();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil.closeDialog();
                }
            });
    }


    // 度数
    public static void selectDegreesDialog(final Context context, final TextView tv, List<String> list0,
                                           List<String> list1, int flag, final EnvironmentConditionActivity.TurnValue turnValue) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Both tags must be non-null Strings. Their values are looked up in list0 and list1 to
        // restore the previous range.
        final String env_value_left = (String) tv.getTag(R.id.env_value_left);
        final String env_value_right = (String) tv.getTag(R.id.env_value_right);

        View root = getDialog(context, R.layout.dialog_select_degrees);
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);
        TextView btn_ok = root.findViewById(R.id.btn_ok);
        final WheelView wheel_start = root.findViewById(R.id.wheel_start);
        final WheelView wheel_end = root.findViewById(R.id.wheel_end);
        WheelView wheel1 = root.findViewById(R.id.wheel1);
        WheelView wheel2 = root.findViewById(R.id.wheel2);

        for (String s : list0) {
            wheel_start.addData(s);
        }
        for (String s : list1) {
            wheel_end.addData(s);
        }

        // wheel1 and wheel2 hold a single fixed label each, a range separator and a unit. They are
        // not looped and do not scroll to other values.
        wheel1.addData("～");

        // flag 0 shows the Celsius sign as the unit. Any other value shows a percent sign.
        if (flag == 0) {
            wheel2.addData("℃");
        } else {
            wheel2.addData("%");
        }

        // Opaque ARGB colour used for every fixed-label wheel in this class.
        wheel1.setTextColor(0xff14cbd2);
        wheel2.setTextColor(0xff14cbd2);
        wheel_end.setMargin(SyroraApplication.getDimen(R.dimen.x50));
        wheel2.setMargin(- SyroraApplication.getDimen(R.dimen.x70));
        setWheel(wheel1, false);
        setWheel(wheel2, false);

        // If either tag is empty, both value wheels start at index 10. Otherwise each one starts
        // at the index of its saved value in its own list.
        if (env_value_left.equals("") || env_value_right.equals("")) {
            setWheel(wheel_end, true, 10);
            setWheel(wheel_start, true, 10);
        } else {
            setWheel(wheel_end, true, list1.indexOf(env_value_right));
            setWheel(wheel_start, true, list0.indexOf(env_value_left));
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });

        // Passes the centred start and end strings unchanged to turnValue. The start is not
        // checked against the end.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 0) {
                    turnValue.turnValue((String) wheel_start.getCenterItem(), (String) wheel_end.getCenterItem());
                }else {
                    turnValue.turnValue((String) wheel_start.getCenterItem(), (String) wheel_end.getCenterItem());
                }
                DialogUtil.closeDialog();
            }
        });
    }


    // 设置延时时间
    public static void setDelayedTimeDialog(final Context context, final ReqSceneInfoModel.SceneAction reqSceneAction,
                                            final TextView tv, final int flag, final EditSceneActivity.DelayedTListen listen) {
        if (dialog != null && dialog.isShowing())
            return;
        // Builds zero-padded labels, "00" to "23" for hours and "00" to "59" for minutes. For
        // example, 5 becomes "05" and 12 stays "12".
        List<String> h_list = new ArrayList<>();
        List<String> m_list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String h = i+"";
            if (h.length() < 2) {
                h_list.add("0" + h);
            } else {
                h_list.add("" + h);
            }
        }
        for (int i = 0; i < 60; i++) {
            String m = i+"";
            if (m.length() < 2) {
                m_list.add("0" + m);
            } else {
                m_list.add("" + m);
            }
        }
        View root = getDialog(context, R.layout.dialog_select_delayed_time);
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);
        TextView btn_ok = root.findViewById(R.id.btn_ok);

        final WheelView wheel_second_num = root.findViewById(R.id.wheel_second_num);
        WheelView wheel_second = root.findViewById(R.id.wheel_second);

        final WheelView wheel_min_num = root.findViewById(R.id.wheel_min_num);
        WheelView wheel_min = root.findViewById(R.id.wheel_min);

        final WheelView wheel_hour_num = root.findViewById(R.id.wheel_hour_num);
        WheelView wheel_hour = root.findViewById(R.id.wheel_hour);
        // The minute list also serves the seconds wheel, because both run from 0 to 59. This keeps
        // each label equal to its index.
        for (String s : m_list) {
            wheel_second_num.addData(s);
            wheel_min_num.addData(s);
        }
        for (String s : h_list) {
            wheel_hour_num.addData(s);
        }

        wheel_second.addData(context.getResources().getString(R.string.text_section));
        wheel_min.addData(context.getResources().getString(R.string.text_min));
        wheel_hour.addData(context.getResources().getString(R.string.text_hour));
        wheel_second.setMargin(- SyroraApplication.getDimen(R.dimen.x50));
        wheel_min.setMargin(- SyroraApplication.getDimen(R.dimen.x50));
        wheel_hour.setMargin(- SyroraApplication.getDimen(R.dimen.x50));
        wheel_second.setTextColor(0xff14cbd2);
        wheel_min.setTextColor(0xff14cbd2);
        wheel_hour.setTextColor(0xff14cbd2);
        setWheel(wheel_second, false);
        setWheel(wheel_min, false);
        setWheel(wheel_hour, false);
        setWheel(wheel_second_num, true);
        setWheel(wheel_min_num, true);
        setWheel(wheel_hour_num, true);

        // Restores the wheels from tv's text, using the parsed numbers as indices. This works
        // because label k sits at index k. "01:30:15" gives seconds 15, minutes 30 and hour 1.
        // Text without a colon leaves all wheels at 0, and non-numeric parts throw
        // NumberFormatException.
        String text = tv.getText().toString();
        int i = text.lastIndexOf(':');
        int lenth = text.length();
        if (i > 0) {
            wheel_second_num.setCenterItem(Integer.parseInt(text.substring(i + 1, lenth)));
            String sub = text.substring(0, i);
            // For "30:15" the remainder "30" has no colon, so j is -1. The whole remainder becomes
            // the minutes and the hour stays at 0.
            int j = sub.lastIndexOf(':');
            j = j < 0 ? -1 : j;
            wheel_min_num.setCenterItem(Integer.parseInt(sub.substring(j + 1, sub.length())));
            // Only a colon after at least one hour digit sets the hour wheel. A leading colon
            // leaves the hour at 0.
            if (j > 0) {
                wheel_hour_num.setCenterItem(Integer.parseInt(sub.substring(0, j)));
            }
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String second = (String) wheel_second_num.getCenterItem();
                String min = (String) wheel_min_num.getCenterItem();
                String hour = (String) wheel_hour_num.getCenterItem();
                // Writes the zero-padded labels back as hh:mm:ss, the same form the parser above
                // reads.
                tv.setText(hour + ":" + min + ":" + second);
                if (reqSceneAction != null) {
                    // Stores the delay in seconds. For example, 01:30:15 gives 3600 + 1800 + 15 =
                    // 5415.
                    reqSceneAction.getActionContent().setDelay(Integer.parseInt(hour) * 3600 + Integer.parseInt(min) * 60 + Integer.parseInt(second));
                }
                // The listener only runs for a nonzero flag and a non-null listener. The text and
                // the action delay are updated in every case.
                if (flag != 0) {
                    if (listen != null) {
                        listen.setDelayed(hour, min, second);
                    }

                }
                DialogUtil.closeDialog();
            }
        });
    }


    //选择时间
    public static void selectTimeDialog(Context context, final TextView tv, int startTime, int endTime, List<String> list_h, List<String> list_m) {
        if (dialog != null && dialog.isShowing())
            return;
        int start_h = startTime / 60 / 60;
        int start_m = startTime % 3600 / 60;
        int end_h = endTime / 60 / 60;
        int end_m = endTime % 3600 / 60;
        View root = getDialog(context, R.layout.dialog_select_time);
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);
        TextView btn_ok = root.findViewById(R.id.btn_ok);

        WheelView wheel_1 = root.findViewById(R.id.wheel_1);//开始时
        WheelView wheel_2 = root.findViewById(R.id.wheel_2);// :
        WheelView wheel_3 = root.findViewById(R.id.wheel_3);// 分
        WheelView wheel_4 = root.findViewById(R.id.wheel_4);// ～
        WheelView wheel_5 = root.findViewById(R.id.wheel_5);// 结束时
        WheelView wheel_6 = root.findViewById(R.id.wheel_6);// :
        WheelView wheel_7 = root.findViewById(R.id.wheel_7);// 分

        // Both hour wheels share list_h and both minute wheels share list_m. The computed hours
        // and minutes are used as wheel indices, so they only match the labels when entry k stands
        // for value k.
        for (String s : list_h) {
            wheel_1.addData(s);
        }
        for (String s : list_m) {
            wheel_3.addData(s);
        }
        for (String s : list_h) {
            wheel_5.addData(s);
        }
        for (String s : list_m) {
            wheel_7.addData(s);
        }

        // Hour wheels shift one way and minute wheels the other, closing up around the colon
        // wheels between them.
        wheel_1.setMargin(SyroraApplication.getDimen(R.dimen.x50));
        wheel_3.setMargin(- SyroraApplication.getDimen(R.dimen.x50));
        wheel_5.setMargin(SyroraApplication.getDimen(R.dimen.x50));
        wheel_7.setMargin(- SyroraApplication.getDimen(R.dimen.x50));

        wheel_2.addData(":");
        wheel_4.addData("～");
        wheel_4.setTextColor(0xff14cbd2);
        wheel_6.addData(":");
        setWheel(wheel_2, false);
        setWheel(wheel_4, false);
        setWheel(wheel_6, false);

        setWheel(wheel_1, true, start_h);
        setWheel(wheel_3, true, start_m);
        setWheel(wheel_5, true, end_h);
        setWheel(wheel_7, true, end_m);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.closeDialog();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds "HH:MM～HH:MM" from the centred items and only writes it to tv. The end is
                // not compared with the start, and no callback runs.
                String sb = wheel_1.getCenterItem() + ":" + wheel_3.getCenterItem() + "～" + wheel_5.getCenterItem() + ":" + wheel_7.getCenterItem();
                tv.setText(sb);
                DialogUtil.closeDialog();
            }
        });

    }


    /**
     * Same as the three-argument form, starting at index 0.
     */
    private static void setWheel(WheelView wheelView, boolean isCircle) {
        setWheel(wheelView, isCircle, 0);
    }

    /**
     * Every wheel shows three items and uses rate 120. isCircle makes the list loop, and i is the
     * index centred at start.
     */
    private static void setWheel(WheelView wheelView, boolean isCircle, int i) {
        wheelView.setItem(3);
        wheelView.setCenterItem(i);
        wheelView.setRate(120);
        wheelView.setCircle(isCircle);
    }


    /**
     * Inflates the layout, then creates and shows the dialog before setting its window gravity,
     * animation and size and putting the inflated view in as its content. The returned root is
     * what callers search for their views. Exceptions during setup are only printed.
     */
    private static View getDialog(Context context, int layoutId) {
        View root = View.inflate(context, layoutId, null);
        try {
            dialog = new CustomDialog.Builder(context).create();
            // The identity check keeps a late dismiss of an older dialog from clearing the field
            // after a newer dialog has replaced it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dialog == d) {
                        dialog = null;
                    }
                }
            });
            dialog.show();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);//底部出现
            window.setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
            // -1 is MATCH_PARENT, so the dialog spans the full width at the bottom and wraps its
            // content height.
            dialog.getWindow().setLayout(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setContentView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置dialog的属性
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return root;
    }

    /**
     * Sets up one option of the cycle dialog. It is highlighted and recorded in viewList if cycle
     * contains its text, and it toggles on touch.
     */
    public static void onTouchView(final Context context, View root, String cycle, int id) {
        View view = root.findViewById(id);
        TextView tv_only = (TextView) view;
        // A substring match, so a label is preselected wherever its text occurs inside cycle.
        if (cycle.contains(tv_only.getText())) {
            view.setBackgroundResource(R.drawable.shape_bg_blue);
            tv_only.setTextColor(context.getResources().getColor(R.color.white));
            if (!viewList.contains(view)) {
                viewList.add(view);
            }
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Reacts only to ACTION_DOWN, so each press toggles once no matter how many move
                // or up events follow.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    TextView v1 = (TextView) v;
                    // Tapping the exclusive option resets every selected view to gray and leaves
                    // it as the only entry. With {Mon, Tue} selected, the result is just that
                    // option highlighted.
                    if (v1.getText().equals(context.getResources().getString(R.string.tv_only))) {
                        for (View v_it : viewList) {
                            View localView = v_it;
                            TextView v2 = (TextView) localView;
                            localView.setBackgroundResource(R.drawable.shape_bg_edit_gray);
                            v2.setTextColor(context.getResources().getColor(R.color.black_4));
                        }
                        viewList.clear();
                        viewList.add(v);
                        v.setBackgroundResource(R.drawable.shape_bg_blue);
                        v1.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        // Tapping a weekday first drops the exclusive option if it is selected,
                        // then toggles the day. From {only}, tapping Wed gives {Wed}, and tapping
                        // Wed again gives {}.
                        View up_view = null;
                        for (View v_it : viewList) {
                            View localView = v_it;
                            TextView v2 = (TextView) localView;
                            if (v2.getText().equals(context.getResources().getString(R.string.tv_only))) {
                                localView.setBackgroundResource(R.drawable.shape_bg_edit_gray);
                                v2.setTextColor(context.getResources().getColor(R.color.black_4));
                                up_view = localView;
                            }
                        }
                        if (up_view != null) {
                            viewList.remove(up_view);
                        }

                        if (!viewList.contains(v)) {
                            viewList.add(v);
                            v.setBackgroundResource(R.drawable.shape_bg_blue);
                            v1.setTextColor(context.getResources().getColor(R.color.white));
                        } else {
                            viewList.remove(v);
                            v.setBackgroundResource(R.drawable.shape_bg_edit_gray);
                            v1.setTextColor(context.getResources().getColor(R.color.black_4));
                        }
                    }

                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Dismisses only a showing dialog. The field itself is cleared by the dismiss listener set in
     * getDialog, not here.
     */
    public static void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


}
