package com.gardavel.huddisplay.wifi.utils;

/**
 * 通信, 信息命令协议
 */
public class Cmd {
	
	/** 控制电机	手机主动发送包**/
	public final static int CMD_CONTROLLER_ELEC_MACHINE = 2026;

	/** 通信握手包	BOX主动发送**/
	public final static int CMD_HANDSHAKE = 2001;
	/** 通信握手包	APP被动回复给BOX**/
	public final static int CMD_HANDSHAKE_ACK = 2002;
	/** 导航开始或停止	手机主动发送包**/
	public final static int CMD_NAVI_START_OR_STOP = 2003;
	/** 导航详细信息包	手机主动发送包**/
	public final static int CMD_NAVI_GUIDEINFO = 2004;
	/** 显示转向箭头	手机主动发送包**/
	public final static int CMD_SHOW_CROSS = 2005;
	/** 隐藏转向箭头	手机主动发送包**/
	public final static int CMD_HIDE_CROSS = 2006;
	/** 显示高速路公里牌	手机主动发送包**/
	public final static int CMD_SHOW_LANE = 2007;
	/** 隐藏高速路公里牌	手机主动发送包**/
	public final static int CMD_HIDE_LANE = 2008;
	/** 车载电话信息包	BOX主动发送包**/
	public final static int CMD_CALL = 2009;
	/** 电子警察信息包 DOG	手机主动发送包**/
	public final static int CMD_SEND_EDOG = 2010;
	/** GPS信息包	手机主动发送包**/
	public final static int CMD_GPS_INFO = 2011;
	/** 同步时间包	手机主动发送包**/
	public final static int CMD_SYN_TIME = 2012;
	/** 切换设备WIFI	手机主动发送包**/
	public final static int CMD_MOD_WIFIAP = 2013;
	/** 修改设备WIFI成功	BOX主动发送包**/
	public final static int CMD_MOD_WIFIAP_ISSUCC = 2014;
	/** 天气情况	手机主动发送包**/
	public final static int CMD_WEATHER = 2015;
	/** 获取发动机转速	手机主动发送包**/
	public final static int CMD_GET_RPM = 2016;
	/** 获取发动机转速返回	BOX主动发送包**/
	public final static int CMD_GET_RPM_RESULT = 2017;
	/** 设置发动机转速	手机主动发送包**/
	public final static int CMD_SET_RPM = 2018;
	/** 设置发动机转速返回	BOX主动发送包**/
	public final static int CMD_SET_RPM_RESULT = 2019;
	/** 获取车灯信号	手机主动发送包**/
	public final static int CMD_GET_LIGHT = 2020;
	/** 获取车灯信号返回	BOX主动发送包**/
	public final static int CMD_GET_LIGHT_CBK = 2021;
	/** 设置车灯信号	手机主动发送包**/
	public final static int CMD_SET_LIGHT = 2022;
	/** 设置车灯信号返回	BOX主动发送包**/
	public final static int CMD_SET_LIGHT_CBK = 2023;
	/** 恢复出厂设置	手机主动发送包**/
	public final static int CMD_RESTORE_FACTORY_SETTINGS = 2027;
	/** 同步时间返回	BOX主动发送包**/
	public final static int CMD_SYN_TIME_CBK = 2028;
	/** 关闭当前网络导航	手机主动发送包**/
	public final static int CMD_END_NAVIGATION_CBK = 2029;
	/** 通知HUD退出链接	手机主动发送包**/
	public final static int CMD_EXIT_CONN = 2030;
	/** 通知HUD复位	手机主动发送包**/
	public final static int CMD_RESET_HUD = 2031;


	/** 开始升级MCU	手机主动发送包**/
	public final static int CMD_START_UPDATE_MCU = 2100;
	/** 开始升级MCU返回	BOX主动发送包**/
	public final static int CMD_START_UPDATE_MCU_CBK = 2101;
	/** 升级MCU数据	手机主动发送包**/
	public final static int CMD_SEND_UPDATE_MCU_DATA = 2102;
	/** 升级MCU数据返回	BOX主动发送包**/
	public final static int CMD_SEND_UPDATE_MCU_DATA_CBK = 2103;
	/** 结束升级MCU	手机主动发送包**/
	public final static int CMD_END_UPDATE_MCU = 2104;
	/** 结束升级MCU返回	BOX主动发送包**/
	public final static int CMD_END_UPDATE_MCU_CBK = 2105;
	
}
