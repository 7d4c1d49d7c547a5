/*
 * Shared string keys for stored and passed values, plus integer request codes for activity
 * results. The device and scene caches both read and write the widget list under GENERAL, so they
 * share that one key.
 */
package com.valvito.threeinone.Tool;

/**
 * 类: Global <br>
 * 描述: 全局设置 <br>
 */
public class Global {
	/** 用户偏好 key */
	public static final String USE_INFO = "use_info";
	/**
	 * The string text, not the constant name, identifies the entry: renaming a constant changes
	 * nothing, but changing its text points to a different entry.
	 */
	public static final String USER_NA = "user_na";
	public static final String USER_PSD = "user_psd";
	public static final String H_ID = "h_id";

	/**
	 * The text differs from the name: UPDATE_FIRST_ALERT holds "updata_first_alert".
	 */
	public static final String UPDATE_FIRST_ALERT = "updata_first_alert";
	public static final String UPDATE_VERSION = "update_version"; // 更新版本

	public static final String TIME_CONDITION_TIME = "time_condition_time"; // 时间
	public static final String TIME_CONDITION_CYCLE = "time_condition_cycle"; // 次数
	/**
	 * TIME_CONDITION_DATA holds the text "time_condition_min".
	 */
	public static final String TIME_CONDITION_DATA = "time_condition_min"; // 分钟数

	// 环境条件下传值
	public static final String ENVIRONMENT_TEMPERATURE = "environment_temperature"; // 温度

	public static final String ENVIRONMENT_SCALE = "environment_scale"; // 刻度
	public static final String ENVIRONMENT_CHANGE = "environment_change"; // 标识: 增大/减小

	public static final String ENVIRONMENT_DEVICE = "environment_device"; // 传递设备
	public static final String EDITSCENE_ADTA__RESULT = "add_action_dation"; // 传值

	public static final String ROMOTE_CONTROL_RESULT = "remote_control_result"; // 传值

	// ============================ < 一般 > ====================================
	// Widget数据
	public static final String GENERAL = "general";
	// 面积  多少平方
	public static String IIR_AREA_INFO = "iir_area_info";
	// ==========================================================================
	// ============================ < requestCode 接收参数> ======================
	/** 时间条件下调参数 */
	public static final int TIME_CONDITION_RESULT = 1000;
	/**
	 * The request codes 1000 to 1006 are each used once, so a result can be matched to its request
	 * by code alone; a new code must not reuse any of them.
	 */
	public static final int ADD_CONDITION_RESULT = 1002;
	public static final int ENVIRONMENT_RESULT = 1001;
	public static final int SCENE_REFRESH = 1005;
	public static final int EDITSCENE_CONDITION__RESULT = 1004;
	public static final int ENVIRONMENT_RESULT_EDIT = 1006;



	public static final int ADD_ACTION_RESULT = 1003;
	// ===========================================================================
}
