/*
 * Persists app settings as typed key/value pairs in one private SharedPreferences file named by
 * SYS_CONF, through static read and save helpers for int, float, long, boolean and String. Each
 * helper opens that same file again, so a key written by one helper is visible to containKey and
 * to the other helpers. Writes go through commit, which writes synchronously, so the value is
 * stored by the time a save helper returns. The SYS_* strings are the keys callers pass in;
 * deleteSpDataString removes a single key and clear removes a fixed subset.
 */
package com.gardavel.huddisplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: Shared preferences storage
 */
public class ConfigurationData 
    {
    /**
     * File name shared by every helper below; renaming it leaves all values stored under the old
     * name unreachable.
     */
    private static final String SYS_CONF = "Configuration";
    /**
     * Held in memory only: no method here reads it from or writes it to the preferences file, so
     * it holds "" each time the class loads.
     */
    public static String DEFAULT_SSID = "";
    /**
     * In-memory counter that, like DEFAULT_SSID, is not persisted by this class and starts at 0
     * each time the class loads.
     */
    public static int CONN_COUNT = 0;
    
    /**
     * The seven keys from here through SYS_NAVI_TYPE, together with SYS_HUD_OS_VERSON, are exactly
     * the ones clear removes.
     */
    public static final String SYS_DEFAULT_SSID = "sys_default_ssid";
    public static final String SYS_OLD_PRESHAREKEY = "old_presharekey";
    public static final String SYS_NOW_PRESHAREKEY = "now_presharekey";
    public static final String SYS_NOW_SSID = "now_ssid";
    public static final String SYS_OLD_SSID = "old_ssid";
    public static final String SYS_DEVICE_SN = "device_sn";
    public static final String SYS_NAVI_TYPE = "navi_type";
    
    public static final String SYS_IS_FIRST_START_APP = "sys_is_first_start_app";
    public static final String SYS_START_MODE = "sys_start_mode";					// 见 Constants.AppStartMode
    public static final String DEFAULT_PRESHAREKEY = "123456789";    
    /**
     * Same value as Constants.AppStartMode.MODE_OPEN, so this default selects the open start mode.
     */
    public static final int DEFAULT_START_MODE = 1;

    public static final String SYS_RPM_SWITH = "rpm_swith";
    public static final int DEFAULT_RPM_SWITH = 1;  //默认开启
    public static final String HUD_CARPRO = "HudCarPro";
    public static final String SYS_HUD_OS_VERSON = "hud_os_verson";
        /**
         * Whether there is containing data in the field from shared data
         * @param context
         * @param strkey
         * @return boolean
         */
        public  boolean containKey( Context context, String strkey){
         	
            // Mode 0 is Context.MODE_PRIVATE; contains is true for a key of any stored type.
            // Unlike the other helpers this is an instance method, so callers need a
            // ConfigurationData object.
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            return preferences.contains(strkey);
        }
    	  
        /**
         * 
         * @Title: 
         * @Description: 从sp读取数据
         * @param @param context
         * @param @param strKey  要读取的键
         * @param @param defaultInt 默认值
         * @return int 返回类型
         * @throws
         */
        public static int readSpDataInt( Context context, String strKey,
                int defaultInt )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            // defaultInt is returned only when the key is absent; a key stored as another type,
            // for example through saveSpDataString, makes getInt throw ClassCastException instead
            // of falling back.
            return preferences.getInt( strKey, defaultInt );
        }
        public static void saveSpDataInt( Context context, String strKey,
                int intValue )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt( strKey, intValue );
            preferencesEditor.commit();
        }
        /**
         * 
         * @Title: 
         * @Description: 从sp读取数据
         * @param @param context
         * @param @param strKey  要读取的键
         * @param @param defaultInt 默认值
         * @return float 返回类型
         * @throws
         */
        public static float readSpDataFloat( Context context, String strKey,
        		float defaultInt )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            // Same fallback rule as readSpDataInt: the default comes back only for an absent key.
            return preferences.getFloat( strKey, defaultInt );
        }
        public static void saveSpDataFloat( Context context, String strKey,
        		float intValue )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putFloat( strKey, intValue );
            preferencesEditor.commit();
        }
        /**
         * 
         * @Title: 
         * @Description: 从sp读取数据
         * @param @param context
         * @param @param strKey  要读取的键
         * @param @param defaultInt 默认值
         * @return long 返回类型
         * @throws
         */
        public static long readSpDataLong( Context context, String strKey,
        		long defaultInt )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            return preferences.getLong( strKey, defaultInt );
        }
        public static void saveSpDataLong( Context context, String strKey,
        		long intValue )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putLong( strKey, intValue );
            preferencesEditor.commit();
        }
        
        public static void saveSpDataBoolean( Context context, String strKey,
                boolean intValue )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean( strKey, intValue );
            preferencesEditor.commit();
        }
        /**
         * 
         * @Title: 
         * @Description: 从sp读取数据
         * @param @param context
         * @param @param strkey  要读取的键
         * @param @param defaultBoolean 默认值
         * @param @return  返回值
         * @return boolean 返回类型
         * @throws
         */
        public static boolean  readSpDataBoolean( Context context,
                String strKey, boolean defaultBoolean )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );

            return preferences.getBoolean( strKey, defaultBoolean );
        }
        /**
         * 
         * @Title: 
         * @Description: 从sp读取数据
         * @param @param context
         * @param @param strKey  要读取的键
         * @param @param defaultStr 默认值
         * @return String 返回类型
         * @throws
         */
        public static String readSpDataString( Context context, String strKey,
                String defaultStr )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            return preferences.getString( strKey, defaultStr );
        }
        public static void saveSpDataString( Context context, String strKey,
                String strValue )
        {
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // Per SharedPreferences.Editor, passing null as strValue is the same as removing the
            // key, so a later readSpDataString returns the caller's default.
            preferencesEditor.putString( strKey, strValue );
            preferencesEditor.commit();
        }
        /**
         * 
         * @Title: 
         * @Description: 删除数据
         * @param @param context
         * @param @param strKey =""或者NULL时不做任何操作
         * @return void 返回类型
         * @throws
         */
        public static void deleteSpDataString( Context context, String strKey )
        {
            // Null and empty keys return before the editor is touched; any other key is removed
            // whatever type its value was saved as, not only strings.
            if( strKey==null || strKey.equals( "" ) )
                return;
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.remove( strKey );
            preferencesEditor.commit();
        }
        /**
         * Only the connection and device keys listed below are removed; the start mode,
         * first-start flag, rpm switch and every other key keep their values.
         */
        public static void clear(Context context){
            SharedPreferences preferences = context.getSharedPreferences( SYS_CONF,
                    0 );
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.remove( SYS_DEFAULT_SSID );
            preferencesEditor.remove( SYS_OLD_PRESHAREKEY );
            preferencesEditor.remove( SYS_NOW_PRESHAREKEY );
            preferencesEditor.remove( SYS_NOW_SSID );
            preferencesEditor.remove( SYS_OLD_SSID );
            preferencesEditor.remove( SYS_DEVICE_SN );
            preferencesEditor.remove( SYS_HUD_OS_VERSON );
            preferencesEditor.remove( SYS_NAVI_TYPE );
            // One commit applies all eight removals together.
            preferencesEditor.commit();
        }
    }
