/*
 * One upgrade-check entry, as read by paserPackUpdateInfos. The first four fields come from the
 * entry itself and the rest from its nested info object. flag stays 0 unless parsed.
 */
package com.gardavel.huddisplay.http;

public class PackUpdateInfo {
	
	/**检测升级包列表开始*/
    public String areaId;
    public int packType;
    public String crrVersion;
    public int flag = 0;
    /**检测升级包列表结尾*/
    
    public int id;
    /**版本名字*/
    public String versionName;
    /**版本描述*/
    public String versionDesc;
    /**版本号*/
    public int version;
    /**产品型号*/
    public String deviceType;
    /**文件名*/
    public String fileName;
    /**包路径*/
    public String packPath;
    /**包分配类型*/
    public String packAssort;
    /**升级策略*/
    public int strategy;
    /**升级包状态*/
    public int pass;
    
    
}
