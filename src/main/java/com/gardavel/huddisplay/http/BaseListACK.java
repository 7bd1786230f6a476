/*
 * Server reply carrying a list of parsed items, empty until items are added.
 */
package com.gardavel.huddisplay.http;

import java.util.ArrayList;

public class BaseListACK<T> extends BaseInfo {
	public ArrayList<T> data = new ArrayList<T>();

}
