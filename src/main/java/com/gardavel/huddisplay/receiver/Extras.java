/*
 * Keys for values attached to the broadcast intents named in Actions; sender and reader must use
 * the same key string, and it is the string value, spelling included, that is matched, so changing
 * a value breaks existing readers.
 */
package com.gardavel.huddisplay.receiver;

public class Extras {
	public static final String EXTRA_LIGHT = "extra_light";
	public static final String EXTRA_VERSON = "extra_verson";
	public static final String EXTRA_STATUS = "extra_status";
	public static final String EXTRA_BG_LIGHT = "extra_backgrount_light";
	public static final String EXTRA_IP = "extra_ip";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_QUERY = "extra_query";
	public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
	public static final String EXTRA_DOWNLOAD_FILE_INFO = "extra_download_file_info";
	public static final String EXTRA_AUTO_LIGHT_VALUE = "extra_auto_light_value";
	public static final String EXTRA_HM_LIGHT_VALUE = "extra_hm_light_value";
	public static final String EXTRA_LIGHT_MODE = "extra_light_mode";
}
