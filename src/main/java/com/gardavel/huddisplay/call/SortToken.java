package com.gardavel.huddisplay.call;

/**
* 联系人排序用的拼音信息
*
*/
public class SortToken {
    /**
     * 简拼
     */
    public String simpleSpell = "";
    /**
     * 全拼
     */
    public String wholeSpell = "";
    /**
     * 汉字
     */
    public String chName = "";
}
