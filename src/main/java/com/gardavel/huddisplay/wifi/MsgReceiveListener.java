/*
 * Abstract handler keyed by an int type; receive handles objects.
 */
package com.gardavel.huddisplay.wifi;

public abstract class MsgReceiveListener {
	public int type;

	public MsgReceiveListener(int type) {
		this.type = type;
	}

	public abstract void receive(Object o);
}
