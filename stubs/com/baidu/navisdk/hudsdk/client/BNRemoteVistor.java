/*
 * Stand-in for the Baidu navigation HUD SDK (com.baidu.navisdk.hudsdk.client): the HUD side's link to
 * the Baidu navigation app, with a plain stand-in for that app at the far end. init() runs the LBS
 * authorization (it needs a network, as the SDK's does), open() connects (when Baidu Map or Baidu
 * Navi is installed) and calls onConnected(), close() disconnects and calls onClose(). dispatch(message)
 * is the navigation app's side: while connected it hands a BNRemoteMessage to the matching
 * OnRGInfoEventCallback method.
 */
package com.baidu.navisdk.hudsdk.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnConnectCallback;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnRGInfoEventCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BNRemoteVistor {

	/** the SDK's authorization result for a failure without network */
	static final int AUTH_NETWORK_ERROR = 1;

	private static BNRemoteVistor instance;
	private Context context;
	private OnRGInfoEventCallback rgCallback;
	private OnConnectCallback connectCallback;
	private boolean authorized;
	private boolean connected;

	public static synchronized BNRemoteVistor getInstance() {
		if (instance == null) {
			instance = new BNRemoteVistor();
		}
		return instance;
	}

	public void setShowLog(boolean showLog) {
	}

	public void init(Context context, String packageName, String version, OnRGInfoEventCallback rgCallback,
			OnConnectCallback connectCallback) {
		this.context = context;
		this.rgCallback = rgCallback;
		this.connectCallback = connectCallback;
		connectCallback.onStartLBSAuth();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		authorized = info != null && info.isConnected();
		connectCallback.onEndLBSAuth(authorized ? 0 : AUTH_NETWORK_ERROR, authorized ? "success" : "network unavailable");
	}

	public void unInit() {
		connected = false;
		authorized = false;
		rgCallback = null;
		connectCallback = null;
	}

	public void open() {
		if (authorized && !connected && (installed("com.baidu.BaiduMap") || installed("com.baidu.navi"))) {
			connected = true;
			connectCallback.onConnected();
		}
	}

	public void close(int code, String reason) {
		if (connected) {
			connected = false;
			connectCallback.onClose(code, reason);
		}
	}

	private boolean installed(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isConnect() {
		return connected;
	}

	/**
	 * The navigation app's side: hands a message to its OnRGInfoEventCallback method while connected.
	 * @return whether the message was delivered
	 */
	public boolean dispatch(Object message) {
		if (!connected) {
			return false;
		}
		for (Method method : OnRGInfoEventCallback.class.getMethods()) {
			if (method.getParameterTypes()[0] == message.getClass()) {
				try {
					method.invoke(rgCallback, message);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				}
				return true;
			}
		}
		throw new IllegalArgumentException("not a route guidance message: " + message);
	}
}
