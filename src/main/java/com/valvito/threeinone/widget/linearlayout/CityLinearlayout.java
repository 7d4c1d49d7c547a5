/*
 * Lists, in letter order, the cities of the province passed in intentData under "province_info",
 * reading them from the area SQLite database. Picking a city stores its id and name in intentData,
 * hands a copy back through pullReturnData and leaves with changeOutLayout(2).
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.CityModel;
import com.valvito.threeinone.model.ProvinceModel;
import com.valvito.threeinone.sqlite.SQLiteAetDataBaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CityLinearlayout extends OrderLetterLinearLayout<CityModel> {

    private SQLiteAetDataBaseManager sql;
    private ProvinceModel province;

    public CityLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData);
    }

    @Override
    protected ArrayList<CityModel> getData() {
        sql = new SQLiteAetDataBaseManager(IirControlActivity.araeSqliteNa, 0);
        province = (ProvinceModel)intentData.get("province_info");

        return sql.getAllCityWithProvince(province);
    }

    @Override
    public void initTitle(HashMap<String, View> map) {
        ((TextView)map.get("layout_title")).setText(SyroraApplication.getStringResources(R.string.city_title));
    }

    @Override
    protected void lvEvent(CityModel person, int postion) {
        // area_id and city_na are the keys AreaInfoLinearlayout.onResult reads, next to the
        // province_info already in intentData.
        intentData.put("area_id", person.getId());
        intentData.put("city_na", person.getName());

        // The copy means later changes to intentData do not reach the returned map.
        HashMap<String, Object> data = new HashMap<>();
        data.putAll(intentData);

        pullReturnData(data);
        iChange.changeOutLayout(2);
    }

}
