/*
 * Builds signed form POSTs to the server's router endpoints and runs each on its own thread,
 * handing the body text to an HttpCallback. Each public request method joins its parameter values
 * in a fixed order, ending with the version string. It passes that text to getMD5Str, which
 * appends the shared secret and returns the lowercase hex MD5. The result is sent as the sign
 * field beside the parameters. The base address comes from the huddisplay.server system property,
 * read once when the class loads.
 */
package com.gardavel.huddisplay.http;

import android.annotation.SuppressLint;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class HttpRequestManager {

    private static HttpRequestManager manager;
    /**
     * Appended to every string before hashing in getMD5Str, so the server must use the same value
     * to check a sign.
     */
    private static final String secret = "YOUR_SIGN_SECRET";
    /** 服务器地址，可由系统属性 huddisplay.server 指定 */
    public static final String SERVER = System.getProperty("huddisplay.server", "https://router.example");
    private final String ipPort = SERVER;
    /**
     * Sent as the v field and appended last to every signed string.
     */
    private String verson = "100";

    OkHttpClient client;

    @SuppressLint("NewApi")
    private HttpRequestManager(){
        client = new OkHttpClient();
        client.setConnectTimeout(15*1000,TimeUnit.MILLISECONDS);
        client.setReadTimeout(15*1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Created on first call and reused afterwards, so all requests share one client and its
     * 15-second connect and read timeouts.
     */
    public static HttpRequestManager getInstance(){
        if (manager == null){
            manager = new HttpRequestManager();
        }
        return manager;
    }
    
    
    /**
     * 查询限行规则
     * @param cityName 市、州、地区名称
     * @param callback
     */
	public void requestVehiclelimit(String cityName, HttpCallback callback) {

    	// The sign input is cityName followed by the version, so cityName "A" signs "A100" plus
    	// the secret.
    	String sign = getMD5Str(new StringBuilder().append(cityName).append(verson).toString(), 0, 32);
        RequestBody body = new FormEncodingBuilder()
                .add("cityName", cityName)
                .add("v", verson)
                .add("sign", sign)
                .build();

        String url = ipPort + "/router/user/roadLimit/vehiclelimit";
        requestPost(url, body, callback);
    	
	}
    
    /**
     * 根据地域获取天气
     * @param location 详细位置
     * @param callback
     */
    public void requestGetWeather( final String location, HttpCallback callback){
        // If UTF-8 encoding fails, the raw location is used, and the encoded text is both signed
        // and sent as the location field.
        String temp = location;
        try {
            temp = URLEncoder.encode(location, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = getMD5Str(new StringBuilder().append(temp).append(verson).toString(), 0, 32);
        RequestBody body = new FormEncodingBuilder()
                .add("location", temp)
                .add("v", verson)
                .add("sign", sign)
                .build();

        String url = ipPort + "/router/user/weather/getWeather";
        requestPost(url, body, callback);
    }
    
    
    
    
    /**
     * 设备激活
     * 
     * @param deviceId 设备ID
     * @param lat 纬度
     * @param lng 经度
     * @param callback
     */
    public void requestDeviceActive(String deviceId, String lat, String lng, HttpCallback callback){
    	String sign = getMD5Str(new StringBuilder().append(deviceId).append(lat).append(lng).append(verson).toString(), 0, 32);
    	 RequestBody body = new FormEncodingBuilder()
    			 .add("deviceId", deviceId)
    			 .add("v", verson)
    			 .add("lat", lat)
                 .add("lng", lng)
                 .add("sign", sign)
                 .build();
    	 
    	 String url = ipPort + "/router/device/firstTrack/deviceActive";
         requestPost(url, body, callback);
    }
    
    /**
     * 查询包列表
     * @param sn 设备SN
     * @param packType 包类型
     * @param callback
     */
    public void requestQueryPackageList(String sn, String packType, HttpCallback callback){
    	// The signed order differs from the form order. With packType "2" and sn "S", the hashed
    	// text is "1250S100" plus the secret.
    	String sign = getMD5Str(new StringBuilder().append(1).append(packType).append(50).append(sn).append(verson).toString(), 0, 32);
    	RequestBody body = new FormEncodingBuilder()
                .add("curPage", "1")
                .add("v", verson)
                .add("packType", packType)
                .add("pageSize", "50")
                .add("sn", sn)
                .add("sign", sign)
                .build();

        String url = ipPort + "/router/device/package/queryPackageList";
        requestPost(url, body, callback);
    }
    
    /**
     * 检测升级包
     * @param sn 设备SN
     * @param curtVersionList 升级版本列表
     * @param callback
     */
    public void requestCheckUpgrade(String sn, String curtVersionList, HttpCallback callback){
    	String sign = getMD5Str(new StringBuilder().append(curtVersionList).append(sn).append(verson).toString(), 0, 32);
    	RequestBody body = new FormEncodingBuilder()
    			.add("curtVersionList", curtVersionList)
    			.add("v", verson)
    			.add("sn", sn)
                .add("sign", sign)
                .build();

        String url = ipPort + "/router/device/package/checkUpgrade";
        requestPost(url, body, callback);
    }

    
    /**
     * Runs a GET on a new thread. Any exception, including a response without a body, gives the
     * callback null, and the callback runs on that worker thread.
     */
    protected void requestGet(final String url, final HttpCallback callback) {

        new Thread(){
            public void run() {
                Request request = new Request.Builder().url(url).build();
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    callback.callback(response.body().string());
                } catch (Exception e) {
                	callback.callback(null);
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Works like requestGet but posts body. A reply with an error status still passes its body
     * text, because execute throws only on I/O failure, and only IOException turns into a null
     * callback.
     */
    protected void requestPost(final String url, final RequestBody body, final HttpCallback callback) {
        new Thread(){
            public void run() {
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    String msg = response.body().string();
                    callback.callback(msg);
                } catch (IOException e) {
                	callback.callback(null);
                    e.printStackTrace();
                }
            };
        }.start();
    }
    
    
    /**
     * Hex digits are built two per byte, with a leading 0 padding single digits, so 16 digest
     * bytes give 32 characters. substring then takes characters from start up to index len, so (0,
     * 32) returns the whole digest. A null input returns an empty string without hashing.
     */
    public String getMD5Str(String str, int start, int len) {
		MessageDigest messageDigest = null;

		if (str != null) {
			try {
				str += secret;

				messageDigest = MessageDigest.getInstance("MD5");

				messageDigest.reset();

				messageDigest.update(str.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				System.out.println("NoSuchAlgorithmException caught!");
				// A missing MD5 algorithm ends the whole process instead of returning a value.
				System.exit(-1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			byte[] byteArray = messageDigest.digest();

			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			return md5StrBuff.substring(start, len).toString();
		} else {
			return "";
		}

	}
    
    
    
    
}
