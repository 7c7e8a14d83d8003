/*
 * Gathers shared constants for analytics reporting. These are string keys under which values such
 * as account, server, role, device and payment details are stored, integer codes for call status,
 * and integer codes for seven reporting stages, from choosing a server to leaving the game. The
 * class holds nothing but public static final values.
 */
package com.zensatra.common;

public class JZContent {


    public static final String ANALYTICS_DATA = "analytics_data";

    /**
     * Keys are case-sensitive strings, so they must be used exactly as written here; for example,
     * GameServerId and RoleId are capitalised while uid and gid are not.
     */
    public static final String ANALYTICS_ACCOUNT = "account";
    public static final String ANALYTICS_GAMESERVERID = "GameServerId";
    public static final String ANALYTICS_GAMESERVERNAME = "GameServerName";
    public static final String ANALYTICS_UID = "uid";
    public static final String ANALYTICS_DEVICENO = "deviceno";
    public static final String ANALYTICS_GID = "gid";
    public static final String ANALYTICS_OAID = "oaid";
    public static final String ANALYTICS_CTYPE = "ctype";
    public static final String ANALYTICS_IMEI = "imei";
    public static final String ANALYTICS_ANDROIDID = "androidid";
    public static final String ANALYTICS_GUILD = "guild";
    public static final String ANALYTICS_TOTALRECHARGE = "totalRecharge";
    public static final String ANALYTICS_TOTALCONSUME = "totalConSume";
    public static final String ANALYTICS_VIPLEVEL = "vipLevel";
    public static final String ANALYTICS_ROLENAME = "RoleName";
    public static final String ANALYTICS_ROLELEVEL = "RoleLevel";
    public static final String ANALYTICS_ROLEID = "RoleId";

    public static final String ANALYTICS_URL = "url";
    public static final String ANALYTICS_UPDATE_TYPE = "dataType";//埋点类型
    public static final String ANALYTICS_REGISTER_METHOD = "method";
    public static final String ANALYTICS_PAY_AMOUNT = "Amount";

    //接口 status 类型 1 成功   0 失败
    public static final String ANALYTICS_STATUS = "status";
    public static final int ANALYTICS_STATUS_SUCCESS = 1;  //成功
    public static final int ANALYTICS_STATUS_FAIL = 0; //失败
    //数据更新类型
    public static final int SUBMIT_TYPE_SELECT_SERVER = 1;  //登录后选择游戏区
    public static final int SUBMIT_TYPE_CREATE_ROLE = 2;  //创建角色
    public static final int SUBMIT_TYPE_ENTER_GAME = 3;  //登录进入游戏
    public static final int SUBMIT_TYPE_END_COURSE = 4;  //结束新手引导教程
    public static final int SUBMIT_TYPE_LEVEL_UP = 5;  //角色升级提交
    public static final int SUBMIT_TYPE_LOGOUT = 6;  //角色页面注销
    public static final int SUBMIT_TYPE_EXIT_GAME = 7;  //退出游戏

    /**
     * Product keys are capitalised like the payment key Amount.
     */
    public static final String ANALYTICS_PAY_PRODUCTID = "ProductID";
    public static final String ANALYTICS_PAY_PRODUCTNAME = "ProductName";
    public static final String ANALYTICS_PAY_PRODUCTDESC = "ProductDesc";
}
