/*
 * Shows a scrollable list of user-defined keys and turns a tap on one into a key event. initView
 * binds a RecyclerView to an adapter over the data list, and getKeyData refills that list from a
 * JSON array and then notifies the adapter. A click stores the item's key id in the tapped view's
 * tag before calling onEvent, so the handler gets the id from the view.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvito.threeinone.R;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevIirDIYDoLinearlayout extends IirDoLinearlayout {//自定义

    private RecyclerView rv;
    /**
     * Backing list handed to the adapter; getKeyData clears and refills this same instance rather
     * than replacing it, so the adapter keeps reading from it.
     */
    private ArrayList<IirDevLearnTheKeyModel> data;
    private BaseQuickAdapter<IirDevLearnTheKeyModel, BaseViewHolder> adapter;

    public DevIirDIYDoLinearlayout(Context context, ChangeCard iChange) {
        super(context,iChange,true);
        LayoutInflater.from(context).inflate(R.layout.dev_iir_diy_do_linearlayout,this,true);
        initView();
    }

    private void initView(){
        rv=getView(R.id.iir_do_rv);
        data=new ArrayList<>();
        adapter =new BaseQuickAdapter<IirDevLearnTheKeyModel, BaseViewHolder>(R.layout.ir_diy_do_the_rv_widget,data) {
            @Override
            protected void convert( BaseViewHolder helper, final IirDevLearnTheKeyModel item) {
                TextView textView = helper.getView(R.id.iir_diy_key);
                textView.setText(item.getKeyName());
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onEvent receives only the view, so the key id of the row travels in its
                        // tag, set fresh on every click.
                        view.setTag(item.getKeyId());
                        onEvent(view);
                    }
                });
            }
        };

        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
    }

    @Override
    protected void getKeyData(JSONArray mJSONArray) {
        try {
            data.clear();
            // Each element needs an int "key_id" and a string "keyName"; a missing or mistyped
            // field throws and ends the loop, so for three entries where the second lacks
            // "keyName" only the first is kept.
            for (int i=0;i<mJSONArray.length();i++){
                JSONObject mJSONObject=mJSONArray.getJSONObject(i);
                IirDevLearnTheKeyModel model =new IirDevLearnTheKeyModel();
                model.setKeyId(mJSONObject.getInt("key_id"));
                model.setKeyName(mJSONObject.getString("keyName"));
                data.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Still notifies, so the adapter shows the cleared or partly refilled list rather than
            // rows that no longer exist in data.
            adapter.notifyDataSetChanged();
        }
    }
}
