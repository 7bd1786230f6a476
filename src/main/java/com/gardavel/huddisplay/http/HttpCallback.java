/*
 * Receives a raw response body, or null when the request failed.
 */
package com.gardavel.huddisplay.http;

public interface HttpCallback {

	public void callback(String data);

}
