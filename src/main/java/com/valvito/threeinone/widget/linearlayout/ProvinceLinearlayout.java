/*
 * Province picker built on the letter-indexed list. getData loads every province from the area
 * database, and the title comes from a string resource. Tapping a province stores it in intentData
 * under "province_info" and opens CityLinearlayout with that same map. Results coming back are
 * handed on through pullReturnData.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.ProvinceModel;
import com.valvito.threeinone.sqlite.SQLiteAetDataBaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProvinceLinearlayout extends OrderLetterLinearLayout<ProvinceModel> {
	protected SQLiteAetDataBaseManager sql;

	@Override
	protected ArrayList<ProvinceModel> getData() {
		// Runs from the superclass constructor; sql has no initializer, so this assignment
		// survives once the subclass fields are initialized.
		sql = new SQLiteAetDataBaseManager(IirControlActivity.araeSqliteNa, 0);
		return sql.getAllProvince();
	}

	public ProvinceLinearlayout(Context context, ChangeCard iChange,
			HashMap<String, Object> intentData) {
		super(context, iChange, intentData);
	}

	@Override
	public void initTitle(HashMap<String, View> vHm) {
		((TextView) vHm.get("layout_title")).setText(SyroraApplication
				.getStringResources(R.string.province_title));
	}

	@Override
	protected void lvEvent(ProvinceModel t, int position) {
		// The same map travels forward, so the city screen sees earlier entries plus the chosen
		// province.
		intentData.put("province_info", t);
		CityLinearlayout cityLinearlayout = new CityLinearlayout(context,
				iChange, intentData);
		iChange.changeInLayout(cityLinearlayout);
	}

	@Override
	public void onResult(HashMap<String, Object> map) {
		// Base handling runs first, then the map is passed on through pullReturnData.
		super.onResult(map);
		pullReturnData(map);
	}

}
