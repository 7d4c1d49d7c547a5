/*
 * Holds the protocol constants the services use to build a request: the version number stamped
 * into payloads, module IDs sent as modeID, transport selectors, command codes sent as cmd, and
 * endpoint URLs. A service method picks one entry each from MODE, CMD, URL and COM and passes them
 * together to send, so a new operation needs a matching entry in each. The URL strings are derived
 * from ServerConfig.baseUrl when URL is first initialized.
 */
package com.syrora.service.base;

public interface BaseValue {
	/**
	 * Interface fields are implicitly public static final, so version is a constant; UserService
	 * writes it into the register, login, exit and password payloads, while qrcodeTime and
	 * getGuideInfo leave it out.
	 */
	public int version = 1;

	/**
	 * MODE is a nested class, not an interface, so its static fields are not final and can be
	 * reassigned at runtime; any change is seen by every later request that reads them.
	 */
	public class MODE {
		public static int HomeMode = 2;
		public static int RoomMode = 3;
		public static int IrPlugMode = 5;
		public static int SceneMode = 4;
		public static int FeedbackMode = 7;// 07
		public static int GeneralMode = 11;// 11
		public static int AdditionalMode = 15;// 15
		public static int telecommunicationMode = 16;// 16
		public static int HeatBeat = 20;// 20
		public static int UserMode = 21;// 21
		public static int ForwardsMode= 22;// 22
	}

	/**
	 * Both literals carry a leading zero, which makes them octal in Java; as single digits their
	 * values are simply 2 and 1.
	 */
	public interface COM {
		public int TCP = 02;
		public int HTTP_POST = 01;
	}

	public interface CMD {
		/**
		 * ORDER_FORWORD and forward_data share the value 6561, so a receiver comparing only the
		 * number cannot tell them apart.
		 */
		public int ORDER_FORWORD = 6561;// 转发
		public int ORDER_QUERY_FEEL_THE_DEV = 6562;
		public int ORDER_QUERY_DETAIL = 6563;
		public int ORDER_QUERY_IR_THT_DEV = 6564;//查询当前红外转发的设备
		public int ORDER_REMOTEID_IIR = 6565; //匹配遥控码编号
		public int ORDER_IIR_KEEP_THE_KEY = 6566;  //红外学习保存的键值
		public int ORDER_IIR_QUERY_THE_ALL_KEY = 6567;  //全部查询键值
		public int ORDER_IIR_DELETE_THE_KEY = 6568;  //删除键值
		
		/**
		 * Codes are plain ints with no uniqueness check, so a new code must be checked by hand
		 * against every existing entry to avoid a clash like the one at 6561.
		 */
		public int add_esp_dev = 5571;

		public int forward_data = 6561;
		public int update_scene = 4559;

		public int general_do_esp = 1166;
		public int addition_esp_upgrade = 5112;
		public int telecommunication_query_event = 1611;
		public int scene_control = 4556;
		public int feedback = 7561;

		public int heat_beat = 9500;
		public int user_code = 1511;
		public int user_checkCode = 1515;
		public int user_resigste = 1512;
		public int user_login = 1521;
		public int user_exit = 1522;
		public int user_updatePwd = 1513;
		public int user_findPwd = 1514;
		public int user_qrcodeTime = 1516;
		public int user_getguideInfo = 1517;

		public int home_add = 2531;
		public int home_edit = 2532;
		public int home_delete = 2533;
		public int home_list = 2534;
		public int home_queryById = 2535;
		public int home_addUserToHome = 2536;
		public int home_queryRoomByHomeId = 2537;
		public int home_queryUserByHomeId = 2538;
		public int home_addHomeAndRooms = 2539;

		public int room_add = 3551;
		public int room_edit = 3552;
		public int room_delete = 3553;
		public int room_getRooms = 3554;

		public int irplug_add = 5561;
		public int irplug_update = 5562;
		public int irplug_delete = 5563;
		public int irplug_query_plug = 5564;
		public int irplug_device_add = 5565;
		public int irplug_device_update = 5566;
		public int irplug_device_delete = 5567;
		public int irplug_queryDeviceByRoomId = 5568;
		public int irplug_queryDeviceByIrPlugId = 5569;
		public int irplug_queryDeviceState = 5570;

		/**
		 * Scene codes are not in declaration order: delete is 4555 while the two queries take 4553
		 * and 4554, and scene_control and update_scene sit elsewhere at 4556 and 4559.
		 */
		public int scene_add = 4551;
		public int scene_update = 4552;
		public int scene_delete = 4555;
		public int scene_querySceneByHomeId = 4553;
		public int scene_querySceneBySceneId = 4554;
	}


	/**
	 * baseUrl is a mutable static; the URL constants below copy it when URL is first initialized,
	 * so it must be set before any URL field is read, and later changes do not reach them.
	 */
	public class ServerConfig {
		 public static String baseUrl = "http://192.168.3.107:8080";
	}

	/**
	 * Because baseUrl is not final, these fields are not compile-time constants; each is computed
	 * once at interface initialization by concatenating the base with its path.
	 */
	public interface URL {
		public final static String CodeService_getCode = ServerConfig.baseUrl + "/user/identifycode";
		public final static String CodeService_checkCode = ServerConfig.baseUrl + "/user/checkCode";
		public final static String UserService_Resigste = ServerConfig.baseUrl + "/user/resigste";
		public final static String UserService_UpdatePwd = ServerConfig.baseUrl + "/user/updatePwd";
		public final static String UserService_FindPwd = ServerConfig.baseUrl + "/user/findPwd";
		public final static String User_qrcodeTime = ServerConfig.baseUrl + "/user/qrcodeTime";
		/**
		 * This user-facing entry points at the document path rather than a user path.
		 */
		public final static String User_GetGuideInfo = ServerConfig.baseUrl + "/document/getTitle";

		/**
		 * Login and exit URLs are passed even though UserService sends those commands over TCP.
		 */
		public final static String UserService_Login = ServerConfig.baseUrl + "/user/login";
		public final static String UserService_Exit = ServerConfig.baseUrl + "/user/exit";

		public final static String HomeService_Add = ServerConfig.baseUrl + "/home/add";
		public final static String HomeService_Edit = ServerConfig.baseUrl + "/home/edit";
		public final static String HomeService_Delete = ServerConfig.baseUrl + "/home/delete";
		public final static String HomeService_List = ServerConfig.baseUrl + "/home/list";
		public final static String HomeService_QueryById = ServerConfig.baseUrl + "/home/queryHomeById";
		public final static String HomeService_AddUserToHome = ServerConfig.baseUrl + "/home/addUserToHome";
		public final static String HomeService_QueryRoomByHomeId = ServerConfig.baseUrl + "/home/queryRoomByHomeId";
		public final static String HomeService_QueryUserByHomeId = ServerConfig.baseUrl + "/home/queryUserByHomeId";
		public final static String HomeService_AddHomeAndRooms = ServerConfig.baseUrl + "/home/addList";

		public final static String RoomService_Add = ServerConfig.baseUrl + "/room/add";
		public final static String RoomService_update = ServerConfig.baseUrl + "/room/update";
		public final static String RoomService_delete = ServerConfig.baseUrl + "/room/delete";
		public final static String RoomService_queryRoom = ServerConfig.baseUrl + "/room/queryRoom";

		public final static String IrPlugService_plug_update = ServerConfig.baseUrl + "/irPlug/update";
		public final static String IrPlugService_plug_delete = ServerConfig.baseUrl + "/irPlug/delete";
		public final static String IrPlugService_device_update = ServerConfig.baseUrl + "/irDevice/update";
		public final static String IrPlugService_device_add = ServerConfig.baseUrl + "/irDevice/add";
		public final static String IrPlug_queryirPlugByHomeId = ServerConfig.baseUrl + "/irPlug/queryIrPlugByHomeId";
		public final static String IrPlugService_device_delete = ServerConfig.baseUrl + "/irDevice/delete";
		/**
		 * The long entries are split only for width; the concatenation yields one path string.
		 */
		public final static String IrPlugService_queryDeviceByRoomId = ServerConfig.baseUrl
				+ "/irDevice/queryDeviceByRoomId";
		public final static String IrPlug_queryDeviceByIrPlugId = ServerConfig.baseUrl
				+ "/irDevice/queryDeviceByIrPlugId";
		public final static String IrPlug_queryDeviceState = ServerConfig.baseUrl + "/irDevice/queryDeviceState";
		public final static String AllDev_query = ServerConfig.baseUrl + "/irDevice/queryDeviceList";

		public final static String sceneService_scene_add = ServerConfig.baseUrl + "/scene/add";
		public final static String sceneService_scene_update = ServerConfig.baseUrl + "/scene/update";
		public final static String sceneService_scene_delete = ServerConfig.baseUrl + "/scene/delete";
		/**
		 * Scene control posts under a control path, outside the scene prefix.
		 */
		public final static String sceneService_scene_control = ServerConfig.baseUrl + "/control/manualScene";
		public final static String sceneService_scene_querySceneByHomeId = ServerConfig.baseUrl
				+ "/scene/querySceneByHomeId";
		public final static String sceneService_scene_querySceneBySceneId = ServerConfig.baseUrl
				+ "/scene/querySceneBySceneId";
		public final static String sceneService_scene_updateScene = ServerConfig.baseUrl + "/scene/updateSceneState";

		public final static String iirLearnRemote = ServerConfig.baseUrl + "/irDeviceKey/getRemoteId";
		public final static String iirLearnKeepTheKey = ServerConfig.baseUrl + "/irDeviceKey/addDeviceKey";
		public final static String iirLearnDeleteTheKey = ServerConfig.baseUrl + "/irDeviceKey/deleteDeviceKey";
		public final static String iirLearnQueryTheDefindKey = ServerConfig.baseUrl + "/irDeviceKey/queryDeviceKey";

		public final static String queryFeelDev = ServerConfig.baseUrl + "/irPlug/queryIrPlug";
		public final static String queryIrPlugByRoomIdAndiType = ServerConfig.baseUrl + "/irPlug/queryIrPlugByRoomIdAndiType";
		
		public final static String queryDetail = ServerConfig.baseUrl + "/irPlug/queryDetail";

		public final static String feedbackService_add = ServerConfig.baseUrl + "/feedback/add";

		/**
		 * The infrared forwarding endpoint sits under the device path, not the plug path.
		 */
		public final static String forwardService = ServerConfig.baseUrl + "/irDevice/dataForwarding";//红外转发

		public final static String generalDoEsp = ServerConfig.baseUrl + "/host/control";

		public final static String generalAddDev = ServerConfig.baseUrl + "/device/adv";
		/**
		 * Used by ThreeTelService.queryEventInfo with command 1611 and mode 16.
		 */
		public final static String telecommunicationQueryEvent = ServerConfig.baseUrl + "/telecommunications/queryChName";
		public final static String espUpgrade = ServerConfig.baseUrl + "/irPlug/wifiIrplugUpdate";
	}
}
