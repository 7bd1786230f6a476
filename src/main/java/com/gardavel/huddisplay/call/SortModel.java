/*
 * Plain contact record: the constructor sets name, number and sortKey, while sortLetters and
 * sortToken stay null until assigned.
 */
package com.gardavel.huddisplay.call;

/**
 * 联系人：姓名、号码和排序信息
 */
public class SortModel {
	public String name;
	public String number;
	public String sortKey;
	public String sortLetters;
	public SortToken sortToken;

	public SortModel(String name, String number, String sortKey) {
		this.name = name;
		this.number = number;
		this.sortKey = sortKey;
	}
}
