/*
 * Firmware update replies: the command received and its status value.
 */
package com.gardavel.huddisplay.wifi;

public interface UpdateCallback {
	void callback(int cmd, int status);
}
