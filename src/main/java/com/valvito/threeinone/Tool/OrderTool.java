/*
 * Collects the integer codes this app puts in or reads from JSON messages: connection ids, command
 * codes grouped by feature, and reply result codes. getResult reads the "result" field of a reply
 * so callers can compare it with the RESULT_ constants. Many command codes start with the digits
 * of the matching ID_ group, for example scene codes 455x with ID_SCENE 4, room codes 355x with
 * ID_ROOM 3, and home codes 253x with ID_HOME 2. ID_LGOIN, ID_FORWORD and ID_HEART are not final.
 * The static block sets them once, from SyroraApplication.phoneVersion.
 */
package com.valvito.threeinone.Tool;

import com.valvito.threeinone.config.SyroraApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTool {
    /**
     * These four type values are a separate group from the ID_ and ORDER_ codes. The numbers 2, 3
     * and 7 also appear as ID_HOME, ID_ROOM and ID_REPORT, so compare each value only with fields
     * of its own group.
     */
    public static final int LOGIN_TYPE_ANDROID = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_IIR_POWER = 6;
    public static final int TYPE_IIR = 7;

    /**
     * 登录
     */
    public static int ID_LGOIN = 21;
    /**
     * 停止上报心跳
     */
    public static int ID_FORWORD = 22;
    /**
     * 请求上报心跳
     */
    public static int ID_HEART = 20;

    /**
     * 首页相关
     */
    public static final int ID_HOME = 2;
    /**
     * 房间相关
     */
    public static final int ID_ROOM = 3;
    /**
     * 情景模式
     */
    public static final int ID_SCENE = 4;
    /**
     * 扩展板
     */
    public static final int ID_IRPLUG = 5;
    /**
     * 测试长连接地址用的
     */
    public static final int ID_GENERAL = 11;
    /**
     * 红外转发模块
     */
    public static final int ID_REPORT = 7;

    /**
     * 电话报警
     */
    public static final int ID_THREE_TEL = 16;

    /**
     * 报警电话相关
     **/
    //查询报警电话列表
    public static final int ORDER_TEL_QUERY_THE_EVENT = 1611;


    /**
     * 注册
     */
    public static final int ORDER_REGISTER = 1512;
    /**
     * 查询警情密码是否设置
     */
    public static final int ORDER_FIND_PSD = 1514;
    /**
     * 更新密码
     */
    public static final int ORDER_UPDATA_PSD = 1513;
    /**
     * 激活状态下发
     */
    public static final int ORDER_CHECK_CODE = 1515;
    /**
     * 登录
     */
    public static final int ORDER_LOGIN = 1521;
    /**
     * 登出
     */
    public static final int ORDER_LOGOUT = 1522;
    /**
     * 获取验证码
     */
    public static final int ORDER_GET_CODE = 1511;
    /**
     * 引导步骤更新
     */
    public static int ORDER_GUIDE = 1517;
    /**
     * 上报数据
     */
    public static final int ORDER_P_REPORT = 7561;
    /**
     * ESP回包
     */
    public static final int ORDER_ESP_DO = 1166;
    /**
     * 获取t
     */
    public static final int ORDER_GET_T = 1516;
    /**
     * 心跳
     */
    public static final int ORDER_HEART = 9500;

    /**
     * 扩展板
     */
    public static final int ORDER_IIR_ADD = 5561;
    /**
     * The board codes run from 5561 to 5570, and 5564 is declared further down as
     * ORDER_QUERY_IRPULG_WITH_H_ID. All are compile-time constants, so two equal values used as
     * case labels in one switch would not compile.
     */
    public static final int ORDER_IIR_UPDATA = 5562;
    public static final int ORDER_IIR_DELETE = 5563;
    public static final int ORDER_IIR_DEV_ADD = 5565;
    public static final int ORDER_IIR_DEV_UPDATA = 5566;
    public static final int ORDER_IIR_DEV_DELETE = 5567;
    public static final int ORDER_IR_DEV_WITH_R_ID = 5568;
    public static final int ORDER_IIR_QUERY_THE_DEV = 5569;
    public static final int ORDER_IIR_QUERY_THE_IR_DEV_STATE = 5570;
    //配网
    public static final int ORDER_ADD_ESP = 5571;

    /**
     * 情景模式
     */
    public static final int ORDER_ADD_SCENE = 4551;//新增情景模式
    /**
     * The scene codes are 4551 to 4556, then 4559. This class does not use 4557 or 4558.
     */
    public static final int ORDER_UPDATA_SCENE = 4552;//修改情景模式
    public static final int ORDER_QUERY_SCENE = 4553;//查询情景模式
    public static final int ORDER_DETAILS_SCENE = 4554;//查询情景模式详情
    public static final int ORDER_DELETE_SCENE = 4555;//删除情景模式
    public static final int ORDER_CONTROL_SCENE = 4556;//执行情景模式
    public static final int ORDER_ON_OFF_SCENE = 4559;//开启、关闭情景模式

    /**
     * 家庭相关
     */
    public static final int ORDER_H_ADD = 2531;
    /**
     * The home codes run without a gap from 2531 to 2539.
     */
    public static final int ORDER_H_EDITOR = 2532;
    public static final int ORDER_H_DELETE = 2533;
    public static final int ORDER_H_QUERY = 2534;
    public static final int ORDER_H_QUERY_WITH_ID = 2535;
    public static final int ORDER_H_ADD_USER = 2536;
    public static final int ORDER_H_RQUERY_WITH_ID = 2537;
    public static final int ORDER_H_UQUERY_WIHT_ID = 2538;
    public static final int ORDER_H_ADD_AND_ADD_R = 2539;

    /**
     * 房间相关
     */
    public static final int ORDER_R_ADD = 3551;

    /**
     * The room codes run from 3551 to 3554.
     */
    public static final int ORDER_R_UPDATE = 3552;

    public static final int ORDER_R_DELETE = 3553;

    public static final int ORDER_R_QUERY = 3554;


    //红外转发
    public static final int ORDER_IIR_KEEP_THE_KEY = 6566;
    /**
     * The forwarding codes use the 656x range: 6561 to 6563 below, and 6564 to 6568 here.
     */
    public static final int ORDER_IIR_QUERY_THE_ALL_KEY = 6567;
    public static final int ORDER_IIR_DELETE_THE_KEY = 6568;
    public static final int ORDER_QUERY_IR_THE_DEV = 6564;
    public static final int ORDER_REMOTEID_IIR = 6565;

    public static final int ORDER_FORWORD = 6561;
    public static final int ORDER_ID_SCENE_DEVICE = 6562;
    public static final int ORDER_QUERY_DETAIL = 6563;
    /**
     * This value follows the 556x board numbering and fills the gap between 5563 and 5565, even
     * though it is declared among the 656x codes.
     */
    public static final int ORDER_QUERY_IRPULG_WITH_H_ID = 5564;


    /**
     * 结果
     */
    public static final int RESULT_OK = 0;
    /**
     * 更新成功
     */
    public static final int RESULT_ADDED = 3;
    /**
     * 失败
     */
    public static final int RESULT_FAIL = 1;

    /**
     * 旧密码错误
     */
    public static final int RESULT_OPSD_ERROR1 = 2;

    /**
     * 旧密码错误
     */
    public static final int RESULT_OPSD_ERROR = 67;
    /**
     * 新旧密码一样
     */
    public static final int RESULT_QJ_LIT = 5;

    /**
     * 重复登录
     */
    public static final int RESULT_REPEART_LOGIN = 58;
    /**
     * 失败
     */
    public static final int RESULT_EVALUATE_ERROR = 51;

    /**
     * 令牌过期
     */
    public static final int RESULT_EVALUATE_OUT_OF_TIME = 52;

    /**
     * 用户名/密码不正确  （用户名有可能是没注册也可能是写错了，不能细分）
     */
    public static final int RESULT_ERROR_LOGIN = 54;

    /**
     * 未注册提醒注册激活
     */
    public static final int RESULT_UNREGISTER = 53;

    /**
     * 未注册
     */
    public static final int RESULT_UNREGISTER1 = 68;


    /**
     * 您已注册
     */
    public static final int RESULT_HAVA_REGISTER = 50;

    /**
     * 您已有别墅
     */
    public static final int RESULT_REPEART_NA = 62;

    /**
     * 不能删除别墅
     */
    public static final int RESULT_DEL_H = 64;

    /**
     * 不能删除有成员的别墅
     */
    public static final int RESULT_H_HAVE_WITH_DEL = 65;


    /**
     * 没找到IP 设备未上线
     */
    public static final int RESULT_DEV_OFFLINE = 66;


    /**
     * 已有扩展板模块，请换一台
     */
    public static final int RESULT_HAVE_IRPLUG = 73;

    /**
     * 有定时器绑定 时不能删除
     */
    public static final int RESULT_to_del = 70;


    /**
     * Throws JSONException when "result" is absent or cannot be read as an int. The returned value
     * is meant for comparison with RESULT_OK, RESULT_FAIL and the other RESULT_ codes.
     */
    public static int getResult(JSONObject object) throws JSONException {
        return object.getInt("result");
    }


    static {
        // Runs once, when the class is first used, and overwrites the initial values of ID_LGOIN,
        // ID_FORWORD and ID_HEART; SyroraApplication.phoneVersion must already be set by then,
        // because later changes to it are never seen here.
        if (SyroraApplication.phoneVersion > 25) {
            // This branch repeats the field initializer values, so a phoneVersion of 26 or more
            // leaves the ids at 21, 22 and 20.
            ID_LGOIN = 21;
            ID_FORWORD = 22;
            ID_HEART = 20;
        } else {
            // A phoneVersion of 25 or less switches the three ids to 1, 6 and 9, and every later
            // read of them sees these values.
            ID_LGOIN = 1;
            ID_FORWORD = 6;
            ID_HEART = 9;
        }
    }


}
