/*
 * One package entry from a package-list reply. isChecked is not filled by parsing and starts
 * false.
 */
package com.gardavel.huddisplay.http;

public class PackMessageInfo {
    public int id;
    public int packType;
    public String source;
    public String areaId;
    public String cityName;
    public String version;
    public String packSize;
    public String createTime;
    public String lastUpdate;
    public boolean isChecked = false;
}
