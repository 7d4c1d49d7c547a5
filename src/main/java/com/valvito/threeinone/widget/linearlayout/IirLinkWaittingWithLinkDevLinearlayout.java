/*
 * Lists the remote-control code entries found in a local SQLite database for the device ids and
 * product passed in intentData, and lets the user send a test code to the linked device or open an
 * editor to add an entry. The constructor inflates the layout, then initView builds the list
 * adapter, initEvent wires row taps and initData loads the rows. The tapped row's clickKeyTag
 * picks between a test dialog and the editor, and iPosition carries that row into the dialog. The
 * again-link area either leaves this card or opens a new wait card, chosen by the activity's
 * linkTag, which this card moves from 1 to 2.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DevBrandFileIirModel;
import com.valvito.threeinone.sqlite.SQLiteAetDataBaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class IirLinkWaittingWithLinkDevLinearlayout extends ILinearLayout implements View.OnClickListener{


    private LinearLayout again_link_ll;
    private TextView again_tv_one,again_tv_two;
    private ListView lv;

    /**
     * Built over an empty list in initView; initData later gives it the loaded list through
     * setmData.
     */
    private CommonAdapter<DevBrandFileIirModel> adapter;
    /**
     * Reassigned in initData, so the row and click handlers must read this field at click time
     * rather than keep an older list.
     */
    private ArrayList<DevBrandFileIirModel> data;
    private LinearLayoutActivity layoutActivity;

    /**
     * 构造
     * @param context
     * @param iChange  回调
     * @param intentData    数据传递
     */
    public IirLinkWaittingWithLinkDevLinearlayout(Context context, ChangeCard iChange, HashMap<String,Object> intentData){

        super(context);
        // The cast throws ClassCastException unless the context is a LinearLayoutActivity, whose
        // linkTag and device info the card reads.
        layoutActivity = (LinearLayoutActivity) context;
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;

        // The layout is attached to this view before initView, because the getView lookups search
        // these inflated children.
        LayoutInflater.from(context).inflate(R.layout.iir_link_waitting_with_link_dev_linearlayout,this,true);

        initView();

        initEvent();

        // Runs after initView because it calls setmData and notifyDataSetChanged on the adapter
        // created there.
        initData();
    }
    @Override
    public void initTitle(HashMap<String, View> layoutMap) {
        ((TextView)layoutMap.get("layout_title")).setText(
                SyroraApplication.getStringResources(R.string.lookfor_dev_title));
    }

    private void initView(){
        again_link_ll = getView(R.id.again_link_ll,this);

        again_tv_one = getView(R.id.again_tv_one);
        again_tv_two = getView(R.id.again_tv_two);

        // Any linkTag other than 1 or 2 leaves the texts as set in the layout.
        if (layoutActivity.linkTag==1){
            again_tv_one.setText(SyroraApplication.getStringResources(R.string.unlink_dev));
            again_tv_two.setText(SyroraApplication.getStringResources(R.string.link_again));
        }else if (layoutActivity.linkTag==2){
            again_tv_one.setText(SyroraApplication.getStringResources(R.string.unlink_dev2));
            again_tv_two.setText(SyroraApplication.getStringResources(R.string.link_again2));
        }

        lv = getView(R.id.iir_link_wait_with_dev);

        data = new ArrayList<>();
        adapter = new CommonAdapter<DevBrandFileIirModel>(context,data,R.layout.iir_look_for_with_widget) {
            @Override
            public void convert(ViewHolder holder, DevBrandFileIirModel item, int position) {
                TextView product = holder.getView(R.id.dev_iir_search_tv_pro);
                TextView nameStr = holder.getView(R.id.dev_iir_search_tv_na);
                ImageView proImg = holder.getView(R.id.dev_iir_search_ig_pro);
                TextView tt = holder.getView(R.id.iir_lookfor_tp);
                product.setText(item.getDevProduct());
                int tag = item.getDevice_id();
                // An empty label falls back to the code, so a row shows the name followed by
                // either the label or the code.
                if (item.getM_label().equals("")){
                    nameStr.setText(item.getDevNa()+" "+item.getM_code());
                }else {
                    nameStr.setText(item.getDevNa() + " " + item.getM_label());
                }

                // Device ids start at 1, so id 3 uses proDrawId[2]; an id above the array length
                // leaves the image background unchanged.
                if (item.getDevice_id()<=IirControlActivity.proDrawId.length) {
                    proImg.setBackgroundResource(IirControlActivity.proDrawId[item.getDevice_id() - 1]);
                }
                tt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends a test code for this row directly, without the dialog and without
                        // changing its clickKeyTag.
                        devTt(data.get(position));
                    }
                });
            }
        };
        lv.setAdapter(adapter);
    }

    private void initEvent(){

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so the dialog's handlers can find the same row after this callback
                // returns.
                iPosition = position;

                DevBrandFileIirModel item = data.get(position);
                // A tag of 1 sends the user through the test dialog first; a tag of 0 goes
                // straight to the editor; other values do nothing.
                if (item.getClickKeyTag()==1){

                    showTtDialog();

                }else if(item.getClickKeyTag()==0){

                    toAddAndThedownloadFile(position);
                }
            }
        });
    }

    private int iPosition;
    private void devTt(DevBrandFileIirModel data){

        int iType = layoutActivity.getDevInfo().getiType();

        ForwardService service = ServiceApi.getInstance()
                .getService(ForwardService.class);
        // Sends the user name, a fixed 3, the user and home ids, the device serial and type, and a
        // payload built from the row's format string; any exception is printed and swallowed.
        try {
            service.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId,
                    layoutActivity.getDevInfo().getiSn(), iType, TogetherIirData.iirLearnTest(data.getFormat_string()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast appears whether or not forwardData threw; device id 1 selects the second alert
        // text and every other id the first.
        int go_tag = data.getDevice_id();
        if (go_tag==1){
            ToastUtil.show(context,SyroraApplication.getStringResources(R.string.iir_tt_alert2));
        }else{
            ToastUtil.show(context,SyroraApplication.getStringResources(R.string.iir_tt_alert1));
        }
    }
    private void showTtDialog(){
        new NavigationDialog(context,R.layout.ir_download_file_with_tt_dialog){

            @Override
            protected void initView(final NavigationDialog dialog) {

                LinearLayout return_ll = dialog.findViewById(R.id.return_ll);
                TextView tt = dialog.findViewById(R.id.ir_lookfor_dialog_with_tt);
                TextView downloadingWord = dialog.findViewById(R.id.iir_lookfor_downloading_with_word);

                // Reads the row saved by the last item tap; the dialog text depends only on that
                // row's device id.
                int iTag1 = data.get(iPosition).getDevice_id();
                if (iTag1==1){
                    downloadingWord.setText(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv));
                }else{

                    // For ids other than 1, every occurrence of the tv2 string inside the message
                    // is replaced with the tv1 string.
                    downloadingWord.setText(SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv).replace(
                            SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv2),SyroraApplication.getStringResources(R.string.iir_lookfor_dialog_with_tv1)
                    ));
                }
                final TextView loading = dialog.findViewById(R.id.ir_lookfor_dialog_with_loading);
                // Kept disabled so the user can only move on to the editor after sending a test
                // code with tt.
                loading.setEnabled(false);
                return_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                tt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        loading.setEnabled(true);

                        loading.setBackgroundResource(R.drawable.ir_lookfor_dialog_with_tt);
                        loading.setTextColor(IirLinkWaittingWithLinkDevLinearlayout.this.getResources().getColor(R.color.login_title));

                        // Clearing the tag means a later tap on this row in the list opens the
                        // editor directly instead of this dialog.
                        data.get(iPosition).setClickKeyTag(0);

                        devTt(data.get(iPosition));
                    }
                });
                loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the editor for the saved row, then closes the dialog.
                        toAddAndThedownloadFile(iPosition);

                        dismiss();
                    }
                });
            }
        }.show();
    }

    /**
     * 调整到 添加  下载文件界面
     * @param position
     */
    private void toAddAndThedownloadFile(int position){
        // view_tag 1, the chosen model and its product name are passed to the editor card.
        HashMap<String,Object> map = new HashMap<>();
        map.put("view_tag",1);
        map.put("iir_file",data.get(position));
        map.put("input_na",data.get(position).getDevProduct());

        // area_id is passed on only when the incoming data had it, so the editor receives the same
        // area.
        if (intentData.containsKey("area_id")){

            map.put("area_id",intentData.get("area_id"));
        }

        DevIirEditorWithIirRNLinearLayout layoutWithIir
                = new DevIirEditorWithIirRNLinearLayout(context,iChange,map);

        iChange.changeInLayout(layoutWithIir);
    }

    private void initData(){

        // Both values come from unchecked casts: a wrong type throws ClassCastException, and a
        // missing dev_pro throws NullPointerException when unboxed.
        int[] dev_id = (int[]) intentData.get("dev_id_array");

        int product = (Integer) intentData.get("dev_pro");

        SQLiteAetDataBaseManager manager = new SQLiteAetDataBaseManager(IirControlActivity.nativeSqliteNa);


        data = manager.getLinkTelecontrollerWithId(dev_id,product);
        // An empty result only raises a toast; the list is still set, so the card shows no rows.
        if (data.size()==0){
            ToastUtil.show(context,SyroraApplication.getStringResources(R.string.iir_link_nodev));
        }

        adapter.setmData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.again_link_ll){

            LogUtil.i("-------------------------linktag = "+layoutActivity.linkTag);
            // With linkTag 1, link_again = 1 goes to pullReturnData and the card is left; with
            // linkTag 2, a new wait card with view_tag 2 is pushed instead.
            if (layoutActivity.linkTag==1){

                HashMap<String,Object> cancelMap = new HashMap<>();
                cancelMap.put("link_again",1);

                pullReturnData(cancelMap);
                iChange.changeOutLayout();

                // Stored on the activity, so the next time this card is built it shows the second
                // pair of texts and this tap opens the wait card.
                layoutActivity.linkTag=2;

            }else if (layoutActivity.linkTag==2){

                HashMap<String,Object> istentData = new HashMap<>();
                istentData.put("view_tag",2);

                IirLinkWaitLinearlayout linkWait
                        = new IirLinkWaitLinearlayout(context,iChange,istentData);

                iChange.changeInLayout(linkWait);
            }

        }
    }

    @Override
    public void layoutreturn() {

        // The back action only leaves this card and passes no data back, unlike the again-link
        // path with linkTag 1.
        iChange.changeOutLayout();
    }

}
