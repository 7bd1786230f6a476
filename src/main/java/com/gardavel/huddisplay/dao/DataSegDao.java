/*
 * Mutable holder for a command number, a type number and a string payload, with a getter and
 * setter for each; they start as 0, 0 and null.
 */
package com.gardavel.huddisplay.dao;

/**
 * 数据段：命令字、类型和数据
 */
public class DataSegDao {
	private int cmd;
	private int type;
	private String data;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
