/*
 * Takes a name for a new custom key and checks it for blankness, then format, then duplicates. It
 * then appends an entry to the activity's shared learnKeydata and opens the waiting layout to
 * learn the key's signal. The context must be a LinearLayoutActivity, and intentData must hold
 * Integer values under remote_id and device_id, because the constructor casts and unboxes them.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IirLearnKeyToDIYNaLinearlayout extends ILinearLayout {
    private EditText editor_h_na_et;

    private int remote_id;
    private int device_id;
    /**
     * A scratch copy used only for sorting. Sorting activity.learnKeydata directly would reorder
     * the list the DIY list adapter displays.
     */
    private List<IirDevLearnTheKeyModel> learnKeyData= new ArrayList<>();
    private LinearLayoutActivity activity;
    public IirLearnKeyToDIYNaLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        activity = (LinearLayoutActivity) context;
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;
        LayoutInflater.from(context).inflate(R.layout.iir_learn_key_to_diy_na_linearlayout, this, true);
        initView();
        initData();
    }
    private void initView(){
        editor_h_na_et = getView(R.id.editor_h_na_et);
    }
    private void initData(){
        // Both casts unbox Integer values, so a missing entry throws NullPointerException during
        // construction.
        remote_id = (int) intentData.get("remote_id");
        device_id = (int) intentData.get("device_id");
    }

    @Override
    public void initTitle(HashMap<String, View> title) {
        ((TextView)title.get("layout_keep")).setVisibility(VISIBLE);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard opened for the name field, so it does not stay over the next
        // layout.
        GeneralTool.hideInput(context,getActivity());
    }

    @Override
    public void rightListern() {
        String naStr = editor_h_na_et.getText().toString().trim();
        if(StringUtil.isSpace(naStr)){
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.h_editor_h_with_na_input_hint));
            return;
        }
        if(!StringUtil.judgeNaRational(naStr)){
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.na_input_unrational));
            return;
        }
        // Names are compared exactly after trimming, so "Power" and "power" can both be added.
        for(IirDevLearnTheKeyModel iirDevLearnTheKeyModel: activity.learnKeydata){
            if(iirDevLearnTheKeyModel.getKeyName().equals(naStr)){
                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_na_repeat));
                return;
            }
        }
        int keyWithId;
        // An empty list starts ids at 1. Otherwise the new id is one more than the id of the entry
        // that sorts last, e.g. 81 gives 82.
        if(activity.learnKeydata.size()>0){
            keyWithId = getLearnKeyWithId();
        } else {
            keyWithId =1;
        }
        IirDevLearnTheKeyModel entity=new IirDevLearnTheKeyModel();
        entity.setKeyId(keyWithId);
        entity.setKeyName(naStr);
        // The entry joins the shared list before learning starts. learn_editor false and
        // return_tag 1 differ from the values the DIY list sends for an existing key (true and 2).
        activity.learnKeydata.add(entity);
        HashMap<String, Object> intenData = new HashMap<>();
        intenData.put("view_tag",2);
        intenData.put("key_id",keyWithId);
        intenData.put("remote_id",remote_id);
        intenData.put("device_id",device_id);
        intenData.put("key_name",entity.getKeyName());
        intenData.put("learn_editor",false);
        intenData.put("return_tag",1);
        IirLinkWaittingLinearlayout iirLinkWaitting = new IirLinkWaittingLinearlayout(context, iChange, intenData);
        iChange.changeInLayout(iirLinkWaitting);
    }
    private int getLearnKeyWithId(){
        learnKeyData.clear();
        learnKeyData.addAll(activity.learnKeydata);
        // Uses the model's natural ordering. The key id of whichever entry sorts last, plus one,
        // becomes the new id.
        Collections.sort(learnKeyData);
        return learnKeyData.get(learnKeyData.size()-1).getKeyId()+1;
    }
}
