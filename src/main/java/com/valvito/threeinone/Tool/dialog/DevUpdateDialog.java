/*
 * Shows a bottom dialog with a device's serial number and firmware version, and offers an upgrade
 * when the server version is higher. initDialog builds the dialog and must run before showDialog,
 * but its views are bound and filled only when the dialog is created on its first show. Pressing
 * the upgrade button swaps the text block for a rotating image and calls the listener's update.
 * After updateT milliseconds it shows a finished state and calls overUpdate. The OK button's tag
 * records which branch was chosen when the texts were filled, so its click handler knows whether
 * to close or to upgrade.
 */
package com.valvito.threeinone.Tool.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.DeviceInfoModel;

public class DevUpdateDialog
{

    private Context context;
    private DeviceInfoModel devInfo;
    /**
     * Version string from the server; when StringUtil.isSpace accepts it, no upgrade is offered.
     */
    private String verServer;
    private LinearLayout dialog_ll;
    private ImageView dialog_return;
    private TextView dialog_word1, dialog_word2, dialog_word3;
    private ImageView dialog_load;
    private TextView dialog_ok;
    private NavigationDialog dialog;
    /**
     * Created on the thread that constructs this object, so the delayed completion step runs on
     * that thread's looper.
     */
    private Handler handler=new Handler();
    private String verDev, path;
    private int needToUpdate=1;
    private UpdateOkListen updateOkListen;
    /**
     * Milliseconds between calling update and showing the finished state.
     */
    private int updateT;

    public DevUpdateDialog(Context context, DeviceInfoModel devInfo, String verServer, int updateT,
                           UpdateOkListen updateOkListen)
    {
        this.context = context;
        this.devInfo = devInfo;
        this.verServer = verServer;
        this.updateOkListen = updateOkListen;
        // The device version used in the comparison is read once here, while the displayed texts
        // call getiVersion again when the dialog is filled.
        verDev = devInfo.getiVersion();
        this.updateT = updateT;
    }


    public void initDialog()
    {
        // Rebuilding replaces the previous dialog, so an earlier copy still on screen is closed
        // first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // initView runs from NavigationDialog.onCreate on the first show, not here, so the fields
        // below stay unset until then.
        dialog = new NavigationDialog(context, R.layout.dev_iir_upgrade_with_dialog)
        {
            @Override
            protected void initView(final NavigationDialog dialog)
            {
                dialog_ll = dialog.findViewById(R.id.dev_iir_upgrade_with_dialog_ll);
                dialog_return = dialog.findViewById(R.id.dev_iir_editor_with_return);
                dialog_word1 = dialog.findViewById(R.id.iir_dev_updata_with_dialog_word1);
                dialog_word2 = dialog.findViewById(R.id.iir_dev_updata_with_dialog_word2);
                dialog_word3 = dialog.findViewById(R.id.iir_dev_updata_with_dialog_word3);
                dialog_load = dialog.findViewById(R.id.dev_iir_upgrade_with_load);
                dialog_ok = dialog.findViewById(R.id.dev_iir_editor_with_dialog_ok);

                // Versions are compared as numbers with the dots removed
                int verNum=0;
                int verData=0;
                // With no server version both numbers stay 0, and 0 <= 0 holds, so the up-to-date
                // branch is taken without any parsing.
                if (StringUtil.isSpace(verServer))
                {
                    verNum=0;
                    verData=0;
                }
                else
                {

                    verNum = Integer.parseInt(verServer.replace(".", ""));
                    verData = Integer.parseInt(verDev.replace(".", ""));
                }
                // Example: server "1.2.3" gives 123 and device "1.2.0" gives 120; 123 > 120, so
                // the upgrade branch runs with tag 2. Equal or lower server numbers take this
                // branch with tag 1.
                if (verNum <= verData)
                {
                    dialog_word1.setText(SyroraApplication.getStringResources(R.string.dev_editor_word1) +
                            devInfo.getiSn());
                    dialog_word2.setText(SyroraApplication.getStringResources(R.string.dev_editor_word2) +
                            devInfo.getiVersion() + SyroraApplication.getStringResources(R.string.dev_editor_ver));
                    dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_editor_ok));
                    dialog_ok.setTag(1);
                }
                else
                {
                    // The third line appears only in the upgrade branch and names the target
                    // version.
                    dialog_word3.setVisibility(View.VISIBLE);
                    // setTextSize takes sp, so the pixel dimension is converted with
                    // GeneralTool.px2sp first; the same size goes to all three lines.
                    dialog_word1.setTextSize(GeneralTool.px2sp(context, context.getResources().getDimension(R.dimen.ft_word_0)));
                    dialog_word2.setTextSize(GeneralTool.px2sp(context, context.getResources().getDimension(R.dimen.ft_word_0)));
                    dialog_word3.setTextSize(GeneralTool.px2sp(context, context.getResources().getDimension(R.dimen.ft_word_0)));
                    dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_editor_upgrade));
                    dialog_word1.setText(SyroraApplication.getStringResources(R.string.dev_editor_word1) +
                            devInfo.getiSn());
                    dialog_word2.setText(SyroraApplication.getStringResources(R.string.dev_editor_word2) +
                            devInfo.getiVersion());
                    dialog_word3.setText(SyroraApplication.getStringResources(R.string.dev_editor_word11) + verServer +
                            SyroraApplication.getStringResources(R.string.dev_editor_word12));
                    dialog_ok.setTag(2);
                }
                dialog_return.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Closes the dialog without calling either listener method.
                        dismiss();
                    }
                });
                dialog_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Tag 1 was set for an up-to-date device and only closes the dialog, while
                        // tag 2 starts the upgrade.
                        int num = (int) view.getTag();
                        if (num == 1)
                        {
                            dismiss();
                        }
                        else if (num == 2)
                        {
                            // Hide the version texts and show the loading image in their place.
                            dialog_ll.setVisibility(View.GONE);
                            dialog_load.setVisibility(View.VISIBLE);
                            dialog_load.setBackgroundResource(R.mipmap.dev_iir_updata_with_loading);
                            RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(context,
                                    R.anim.login_evaluate_rotate);
                            // A fixed 20-second duration replaces whatever the animation resource
                            // sets.
                            animation.setDuration(20000);
                            dialog_load.startAnimation(animation);
                            dialog_ok.setBackgroundResource(R.color.white);
                            dialog_ok.setTextSize(GeneralTool.px2sp(context, context.getResources().getDimension
                                    (R.dimen.ft_word_0)));
                            // The listener does the actual update. Nothing here waits for its
                            // result, so the finished state below appears after updateT
                            // milliseconds whatever happens.
                            updateOkListen.update();

                            dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_upgrade_ing));
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dialog_load.setBackgroundResource(R.mipmap.dev_iir_updata_with_ok);
                                    dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_upgrade_ok));
                                    updateOkListen.overUpdate();

                                }
                            }, updateT);
                        }
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(false);

    }

    public void showDialog()
    {
        dialog.show();
    }

    /**
     * update is called when the upgrade button is pressed, and overUpdate after the updateT delay.
     */
    public interface UpdateOkListen
    {
        void update();

        void overUpdate();
    }
}
