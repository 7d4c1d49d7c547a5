/*
 * Shows the chosen area and three operator rows derived from it. On construction it restores the
 * last area from the aCache entry under IIR_AREA_INFO and displays it. Tapping the area field
 * opens ProvinceLinearlayout with the same intentData. When that chain returns, onResult receives
 * area_id, province_info and city_na, redraws the card and saves them to the cache. Tapping an
 * operator row opens IirLookForProLinearlayout with intentData plus the area details, but only
 * once an area id is known.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.Global;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.ProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaInfoLinearlayout extends ILinearLayout{

    private EditText area_na;
    private RecyclerView operator_lv;
	private BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder> adapter;
    private ArrayList<HashMap<String, Object>> data;

    /**
     * Null means no area is chosen yet. It gates both updateAreaInfo and row clicks.
     */
    private String areadId;
    private String provinceNa;
    private ProvinceModel province;
    private String cityNa;

    private Gson gson = new Gson();

    public AreaInfoLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> data) {
        super(context);
        this.intentData = data;
        this.iChange = iChange;
        LayoutInflater.from(context).inflate(R.layout.area_info_linearlayout, this, true);
        initView();
        initEvent();
        initData();
    }

	@Override
	public void initTitle(HashMap<String, View> map) {
		((TextView)map.get("layout_title")).setText(SyroraApplication.getStringResources(R.string.area_title));
	}

    private void initView(){
        area_na = getView(R.id.area_na);
        operator_lv = getView(R.id.operator_lv);

        data = new ArrayList<>();
        adapter = new BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder>(R.layout.area_info_widget, data) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, HashMap<String, Object> itemData) {
				baseViewHolder.setText(R.id.area_operator_tv, (String)itemData.get("na"));
            }
        };

        operator_lv.setLayoutManager(new LinearLayoutManager(context));
        operator_lv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        operator_lv.setAdapter(adapter);
    }

    private void initEvent(){
        area_na.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProvinceLinearlayout fragment = new ProvinceLinearlayout(context, iChange, intentData);
                iChange.changeInLayout(fragment);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows only appear after an area is set, and this guard also stops navigation
                // while the area id is null.
                if(areadId == null)
                    return;
				// Copying into a new map lets the next card receive the caller's entries plus the
				// area details without adding keys to intentData itself.
				HashMap<String, Object> data = new HashMap<>();
				data.putAll(intentData);
				data.put("province_info", province);
                data.put("area_id", areadId);
				data.put("city_na", cityNa);

                IirLookForProLinearlayout fragment = new IirLookForProLinearlayout(context, iChange, data);
                iChange.changeInLayout(fragment);
            }
        });
    }

    private void initData(){

        // The cache is read first, so the display below uses the restored values; if nothing is
        // cached, areadId stays null and the card stays empty.
        getACache();

        updateAreaInfo(areadId, provinceNa, cityNa);
    }

    @Override
    public void onResult(HashMap<String, Object> data) {
        // A null result leaves the current area and cache untouched. A non-null one must contain
        // province_info, because getName is called on it.
        super.onResult(data);
        if(data != null) {

            areadId = (String)data.get("area_id");
            province = (ProvinceModel)data.get("province_info");
            provinceNa = province.getName();
            cityNa = (String) data.get("city_na");

            updateAreaInfo(areadId, provinceNa, cityNa);
            // The cache is saved only after a fresh choice arrives, so a restored value is never
            // written back unchanged.
            keepACache();
        }
    }

    private void updateAreaInfo(String areadId, String provinceNa, String cityNa){
        if(areadId == null)
            return;
        area_na.setText(provinceNa + "      " + cityNa);

        // The loop reads indices 0 to 2, so the operator array needs at least three entries.
        String[] operator = SyroraApplication.getArrayResources(R.array.operator);

        ArrayList<HashMap<String, Object>> newData = new ArrayList<>();

        // three operator entries per area
        for(int i = 0; i < 3; i++){
            HashMap<String, Object> data = new HashMap<>();
            data.put("na", provinceNa + operator[i]);
            // The row id is string concatenation, not addition. For example, areadId "12" gives
            // "121", "122" and "123".
            data.put("id", areadId + (i + 1));
            newData.add(data);
        }

        // setNewData replaces the whole row list, so the three new rows replace any rows from a
        // previous area.
        adapter.setNewData(newData);
        adapter.notifyDataSetChanged();

    }

    private void keepACache(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("areadId", areadId);
        // The province is stored as a Gson JSON string inside the JSONObject, so getACache parses
        // it twice. The keys here must match those read in getACache.
        map.put("province_info", gson.toJson(province));
        map.put("cityNa", cityNa);

        JSONObject jsonObject = new JSONObject(map);
        aCache.put(Global.IIR_AREA_INFO, jsonObject.toString());
    }

    private void getACache(){
        String s = aCache.getAsString(Global.IIR_AREA_INFO);
        if(s != null){
            // getString throws if a key is missing, and parse failures are only printed, so fields
            // assigned before the failing key keep their new values.
            try {
                JSONObject jsonObject = new JSONObject(s);
                areadId = jsonObject.getString("areadId");
                province = gson.fromJson(jsonObject.getString("province_info"), ProvinceModel.class);
                provinceNa = province.getName();
                cityNa = jsonObject.getString("cityNa");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
