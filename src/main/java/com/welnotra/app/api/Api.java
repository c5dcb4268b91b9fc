/*
 * Wraps the app's server endpoints as static protocol methods that build a request path and pass
 * it, together with a callType key, to one of three transport methods. Each transport method may
 * start an indicator, then opens an HttpURLConnection on a new thread, sending the saved cookie
 * and a custom User-Agent. The outcome is packed into a Bundle and posted through the static
 * Handler, which calls apiCallBack on the Context passed in; that Context must therefore be a
 * BaseActivity. Success and failure Bundles carry different keys, and callers tell requests apart
 * by the callType string stored under "protocol" or "errorPath". The static isShowingIndicator
 * flag is shared between every calling thread and the Handler.
 */
package com.welnotra.app.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welnotra.app.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Api {
	public static final String LOG_CATEGORY = "API";
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds, so a request can
	 * wait up to 15 s to connect and up to 15 s on each blocking read before failing.
	 */
	public static final int AJAX_TIMEOUT = 15000;
	/**
	 * Shared by every request: each call overwrites it, and the handler reads whatever value the
	 * latest call set. With overlapping requests it therefore reflects the most recent call, not
	 * the one whose response is being handled.
	 */
	private static boolean isShowingIndicator;
	public static final int PUSH_TYPE_NORMAL = 0;
	public static final int PUSH_TYPE_INVITE = 1;
	public static final int PUSH_TYPE_ROOM = 2; // 방생성
	public static final int PUSH_TYPE_ALERT = 3;// 알림 )공지시 팝업창
	public static final int PUSH_TYPE_FOLLOW = 4;// 팔로우 알림
	public static final int PUSH_TYPE_GIFT = 5;// 선물 알림(최신 리스트 갱신 발송)
	public static final int PUSH_TYPE_EVENT = 6;// 이벤트 바로연동
	public static final int PUSH_TYPE_ERROR = 7;
	public static final int PUSH_TYPE_INVITION_ACCEPT = 8;//초대에 대한 결과(수락하였습니다.)
	public static final int PUSH_TYPE_INVITION_REJECTION = 9;//초대에 대한 결과(거절하였습니다.)
	public static final int PUSH_TYPE_WAIT = 10;// 대기(최신 리스트 갱신 발송)
	public static final int PUSH_TYPE_INVITION_CANCEL = 11;//초대에 대한 결과(취소하였습니다.)
	public static final int PUSH_TYPE_JOIN = 12;//방참여(라이브 방에서 참여하였습니다.)
	public static final int PUSH_TYPE_EXORCISE = 13;//방퇴장(라이브 방에서 나갔습니다.)
	public static final int PUSH_TYPE_DUPLICATE = 14;
	
	/**
	 * Not final. protocolGetMoid reads it on each call, but USER_AGENT_CUSTOM reads it only once,
	 * during class initialization. Changing it later alters the payment path and not the
	 * User-Agent.
	 */
	public static boolean isGoogle = true;
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
	/**
	 * Appends app markers to the browser string. With isGoogle true the store marker is an empty
	 * string, so the value ends "AVERSION_1.2.0 SVERSION_<api level> OVERSION_<release>", taken
	 * from the running device.
	 */
	public static final String USER_AGENT_CUSTOM = USER_AGENT+" APP_com.welnotra.app ATYPE_AOS AVERSION_1.2.0"+ (isGoogle ? "" : " APP_ATYPE_ONESTORE ")+" SVERSION_"+Build.VERSION.SDK_INT+" OVERSION_"+Build.VERSION.RELEASE;

	
	public static final boolean prodCheck = true; //real prod : true, stable : false
	/**
	 * This selects the topic segment. With prodCheck true, MQTT_TYPE_USER is
	 * "mqtt/welnotra/prod/user/"; with false, it is "mqtt/welnotra/stable/user/".
	 */
	public static final String MQTT_SERVER = prodCheck ? "prod" : "stable";
	public static final String MQTT_TYPE_USER = "mqtt/welnotra/"+MQTT_SERVER+"/user/";
	/**
	 * Unlike MQTT_TYPE_USER, this topic has no trailing slash.
	 */
	public static final String MQTT_TYPE_SYSTEM = "mqtt/welnotra/"+MQTT_SERVER+"/system";	
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of whichever
	 * thread first initializes Api. Every result Bundle from the worker threads is delivered on
	 * that thread.
	 */
	private static Handler h=new Handler(){
        // msg.obj is the Context given to the protocol call and is cast to BaseActivity here, so
        // passing any other Context throws ClassCastException on the handler's thread.
        public void handleMessage(android.os.Message msg)
        {
            // Checks the shared static flag, not the value used by the request that produced this
            // message.
            if(isShowingIndicator) {
            	BaseUtil.endIndicator();
            }
			((BaseActivity)msg.obj).apiCallBack(msg.getData());

        }
    };
	public static void initApi(Context context) {
	}
	public static void protocolGetVersion(Context context, JSONObject callbackJsonObject){		
		// get /ajax/version
		try {
			// The version literal matches AVERSION in USER_AGENT_CUSTOM. Both are fixed strings,
			// so changing the app version means changing both.
			callAPIGET(context, "/ajax/version?appType=aos"+"&serviceName=welnotra"+"&version="+"1.2.0", "/ajax/version", false,callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolGetVersion " + e.toString());
			e.printStackTrace();
		}
		
	}
	public static void protocolGetMoid(Context context, int chargeType, int giftId, int displayIdx,JSONObject callbackJsonObject){		
		// get /wallet/payment/moid/{CATEGORY}/{CHARGE_TYPE}/{GIFT_TYPE}/{DISPLAY_IDX}
		if(isGoogle)
			callAPIGET(context, "/wallet/payment/moid/AOS" +"/"+chargeType +"/" +giftId +"/" +displayIdx, "/wallet/payment/moid/", false,callbackJsonObject);
		else
			callAPIGET(context, "/wallet/payment/moid/ONESTORE" +"/"+chargeType +"/" +giftId +"/" +displayIdx, "/wallet/payment/moid/", false,callbackJsonObject);
	}
	
	public static void protocolPurchased(Context context, String order_no, String tid,JSONObject callbackJsonObject){		
		// GET /wallet/payment/mobilePayment

		callHTTPGET(context, BaseUtil.getPreference(context, "serverURI") + "/wallet/payment/mobilePayment?code=0&tid=" + tid +"&order_no="+order_no, "", "/wallet/payment/mobilePayment",  false,callbackJsonObject);
	}
	
	public static void protocolNewPayment(Context context, JSONObject jsonObject,JSONObject callbackJsonObject){
		// POST /wallet/payment/mobilePaymentV2
		try {
			callAPIPOST(context, "/wallet/payment/mobilePaymentV2", "/wallet/payment/mobilePaymentV2", jsonObject.toString(),  false,callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolMessage " + e.toString());
			e.printStackTrace();
		}		
	}
	
	public static void protocolVodContentUrl(Context context, long contentsId, JSONObject callbackJsonObject) {
    	try {
    		// The callType "/ajax/contents/" has a trailing slash that the request path lacks, and
    		// receivers match on this exact string.
    		callAPIGET(context, "/ajax/contents?contentsId="+contentsId, "/ajax/contents/", false,callbackJsonObject);    		
    	} catch (Exception e) {
    		BaseUtil.error(LOG_CATEGORY, "protocolVodContentUrl " + e.toString());
    		e.printStackTrace();
    	}
    }
	public static void protocolGetMember(Context context, long userId, JSONObject callbackJsonObject){		
		// get /ajax/users/
		callAPIGET(context, "/ajax/users/"+ (Long.toString(userId)), "/ajax/users/", false ,callbackJsonObject);
	}
	public static void protocolDeviceUpdate(Context context, long userId, String deviceId, JSONObject callbackJsonObject){		
		// POST /ajax/users/deviceUpdate
			try {
				// The request body takes the form {"id": userId, "deviceid": deviceId}.
				JSONObject jObject = new JSONObject();
				jObject.put("id", userId);
				jObject.put("deviceid", deviceId);
		
				callAPIPOST(context, "/ajax/users/deviceUpdate", "/ajax/users/deviceUpdate", jObject.toString(),  false, callbackJsonObject);
			} catch (Exception e) {
				BaseUtil.error(LOG_CATEGORY, "protocolDeviceUpdate " + e.toString());
				e.printStackTrace();
			}
	}
	public static void protocolGetDeviceToken(Context context, JSONObject callbackJsonObject){		
		// get /appclient/ajax/getDeviceToken
		
		try {
			callAPIGET(context, "/appclient/ajax/getDeviceToken", "/appclient/ajax/getDeviceToken", false, callbackJsonObject);
			
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolPaymentProvide " + e.toString());
			e.printStackTrace();
		}
	}
	public static void protocolMessageUser(Context context, long userId, long userIdTo, JSONObject callbackJsonObject){		
		// get /ajax/MessageUser/
		try {
			// Both ids become path segments; userId 7 and userIdTo 9 give "/ajax/MessageUser/7/9".
			callAPIGET(context, "/ajax/MessageUser/"+userId+"/"+userIdTo, "/ajax/MessageUser/", false, callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolMessageUser " + e.toString());
			e.printStackTrace();
		}
	}
	public static void protocolInstantRoom(Context context, JSONObject jsonObject,JSONObject callbackJsonObject){
		// POST /ajax/instantRoom
		try {
			callAPIPOST(context, "/ajax/instantRoom", "/ajax/instantRoom", jsonObject.toString(),  false,callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolInstantRoom " + e.toString());
			e.printStackTrace();
		}		
	}
	public static void protocolMessage(Context context, JSONObject jsonObject,JSONObject callbackJsonObject){
		// POST /ajax/messages
		try {
			callAPIPOST(context, "/ajax/messages", "/ajax/messages", jsonObject.toString(),  false,callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolMessage " + e.toString());
			e.printStackTrace();
		}		
	}
	public static void protocolPushMessage(Context context, JSONObject jsonObject,JSONObject callbackJsonObject){
		// POST /ajax/send/pushMessage
		try {
			callAPIPOST(context, "/ajax/send/pushMessage", "/ajax/send/pushMessage", jsonObject.toString(),  false,callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolPushMessage " + e.toString());
			e.printStackTrace();
		}		
	}
	public static void protocolPlayCount(Context context, long contentsId,JSONObject callbackJsonObject){
		// GET /ajax/add/playCount?contentsId
		try {
			// The callType omits the query, so every play-count result shares one protocol key
			// whatever the contentsId is.
			callAPIGET(context, "/ajax/add/playCount?contentsId="+contentsId, "/ajax/add/playCount", false,callbackJsonObject);
		} catch (Exception e) {
			BaseUtil.error(LOG_CATEGORY, "protocolPushMessage " + e.toString());
			e.printStackTrace();
		}		
	}
	
	private static void callAPIGET(Context context, String serviceName, boolean isShowingIndicator, JSONObject callbackJsonObject) {
		// serviceName also serves as callType, so the protocol key equals the full path, including
		// any query string.
		callAPIGET(context, serviceName, serviceName, isShowingIndicator, callbackJsonObject);
	}
	private static void callAPIGET(Context context, String serviceName, String callType, boolean isShowingIndicator, JSONObject callbackJsonObject) {
		// Reads the base URI from preferences on the calling thread at call time. callAPIPOST
		// reads it inside its worker thread instead.
		callAPIGET(context, BaseUtil.getPreference(context, "serverURI"), serviceName, callType, isShowingIndicator, callbackJsonObject);
	}
	private static void callAPIGET(final Context context, final String serverURI, final String serviceName, final String callType, boolean isShowingIndicator, final JSONObject callbackJsonObject) {

		// Writes the value both to the parameter and to the shared static field that the handler
		// reads when the response arrives.
		isShowingIndicator = Api.isShowingIndicator = isShowingIndicator;
		if(isShowingIndicator) {
			BaseUtil.startIndicator(context);
		}
		// Each call gets its own thread. Results never come back from this method, only through h.
		new Thread(() -> {
			StringBuilder rtnString = new StringBuilder();
			JSONObject rtnJsonObject = new JSONObject();
			// Read once per request. When the preference yields null no Cookie header is sent, and
			// cookies from the response are not stored here.
			String savedCookie = BaseUtil.getPreference(context, "COOKIE");
			try {
				BaseUtil.log(LOG_CATEGORY, "API CALL>>>>>" + serverURI + serviceName);
				URL url = new URL(serverURI + serviceName);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.setAllowUserInteraction(false);
				conn.setRequestProperty("Content-Type", "application/json");
				if(savedCookie != null) {
					conn.setRequestProperty("Cookie", savedCookie);
				}
				conn.setRequestProperty("User-Agent", USER_AGENT_CUSTOM);
				conn.setConnectTimeout(AJAX_TIMEOUT);
				conn.setReadTimeout(AJAX_TIMEOUT);
				
				{
			    	// getInputStream throws on HTTP error statuses and on timeouts. Either case
			    	// lands in the catch block and produces the failure Bundle.
			    	InputStream is = conn.getInputStream();
			        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			        String readLine = null;
			        while((readLine = rd.readLine()) != null) {
			        	// Lines are rejoined with "\n", which JSON parsing treats as whitespace
			        	// between tokens.
			        	rtnString.append(readLine);
			        	rtnString.append("\n");
			        }
			        rd.close();
			        is.close();
				}
				conn.disconnect();
				BaseUtil.log(LOG_CATEGORY, "rtnString="+rtnString);
				// The body must be a single JSON object. An array, an empty body or plain text
				// makes this throw, so even a 200 response can end as HttpResult false.
				rtnJsonObject = new JSONObject(rtnString.toString());
				
				Bundle result = new Bundle();
				result.putBoolean("HttpResult", true);
				result.putString("protocol", callType);
				result.putString("outputJsonObject", rtnJsonObject.toString());
				// inputJsonObject is always the empty object "{}" in these results.
				result.putString("inputJsonObject", (new JSONObject()).toString());
				if(callbackJsonObject != null) {
					result.putString("callbackJsonObject", callbackJsonObject.toString());
				} else {
					// A null callback becomes an empty string, not "{}", so receivers must handle
					// that case before parsing it as JSON.
					result.putString("callbackJsonObject", "");
				}
				Message m = h.obtainMessage();
	            // Carrying the context in obj is how the handler finds the activity to call back.
	            m.obj = context;
	            m.setData(result);
	            h.sendMessage(m);
			} catch (Exception e) {
				BaseUtil.error(LOG_CATEGORY, "callAPIGET " + e.toString());
				e.printStackTrace();
				
				// The failure Bundle holds title, resultMessage and btnText for an error dialog,
				// plus errorPath set to callType. It has no protocol or outputJsonObject key, so
				// receivers must check HttpResult first.
				Bundle result = new Bundle();
				result.putBoolean("HttpResult", false);
				result.putString("title", "오류");
				result.putString("resultMessage", "네트워크 연결상태에 문제가 있거나, 서버의 응답이 불량합니다.");
				result.putString("btnText", "확인");
				result.putString("errorPath",  callType);
				
				Message m = h.obtainMessage();
	            m.obj=context;
	            m.setData(result);
	            h.sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * Follows the same flow as callAPIGET, but sends no Content-Type header and uses serverURI
	 * exactly as passed, so callers supply the whole URL.
	 */
	private static void callHTTPGET(Context context,  String serverURI, String serviceName, String callType, boolean isShowingIndicator, JSONObject callbackJsonObject) {
		isShowingIndicator = Api.isShowingIndicator = isShowingIndicator;
		if(isShowingIndicator) {
			BaseUtil.startIndicator(context);
		}
		new Thread(() -> {
			// the response body is read and discarded; the result is always an empty object
			StringBuilder rtnString = new StringBuilder("{}");
			JSONObject rtnJsonObject = new JSONObject();
			String savedCookie = BaseUtil.getPreference(context, "COOKIE");
			try {
				
				BaseUtil.log(LOG_CATEGORY, "HTTP CALL>>>>>" + serverURI + serviceName);
				URL url = new URL(serverURI + serviceName);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.setAllowUserInteraction(false);

				if(savedCookie != null) {
					conn.setRequestProperty("Cookie", savedCookie);
				}
				conn.setRequestProperty("User-Agent", USER_AGENT_CUSTOM);
				conn.setConnectTimeout(AJAX_TIMEOUT);
				conn.setReadTimeout(AJAX_TIMEOUT);
				
				{
			    	InputStream is = conn.getInputStream();
			        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			        while(rd.readLine() != null) {
			        }
			        rd.close();
			        is.close();
				}
				conn.disconnect();
				BaseUtil.log(LOG_CATEGORY, "rtnString="+rtnString);
				// This always parses the literal "{}", so only connection and stream errors can
				// reach the catch block here.
				rtnJsonObject = new JSONObject(rtnString.toString());
				
				Bundle result = new Bundle();
				result.putBoolean("HttpResult", true);
				result.putString("protocol", callType);
				result.putString("outputJsonObject", rtnJsonObject.toString());
				result.putString("inputJsonObject", (new JSONObject()).toString());
				if(callbackJsonObject != null) {
					result.putString("callbackJsonObject", callbackJsonObject.toString());
				} else {
					result.putString("callbackJsonObject", "");
				}
				Message m = h.obtainMessage();
	            m.obj=context;
	            m.setData(result);
	            h.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				BaseUtil.error(LOG_CATEGORY, "callHTTPGET ERROR = "+e.toString());
				
				Bundle result = new Bundle();
				result.putBoolean("HttpResult", false);
				result.putString("title", "오류");
				result.putString("resultMessage", "네트워크 연결상태에 문제가 있거나, 서버의 응답이 불량합니다.");
				result.putString("btnText", "확인");
				result.putString("errorPath",  callType);
				
				Message m = h.obtainMessage();
	            m.obj=context;
	            m.setData(result);
	            h.sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * Unlike the GET path, this reads the base URI from preferences inside the worker thread, so a
	 * change made after the call but before the thread runs is picked up.
	 */
	private static void callAPIPOST(final Context context, String serviceName, String callType, String postData, boolean isShowingIndicator,JSONObject callbackJsonObject) {
		isShowingIndicator = Api.isShowingIndicator = isShowingIndicator;
		if(isShowingIndicator) {
			BaseUtil.startIndicator(context);
		}
		
		new Thread(() -> {
			StringBuilder rtnString = new StringBuilder();
			JSONObject rtnJsonObject = new JSONObject();
			String savedCookie = BaseUtil.getPreference(context, "COOKIE");
			try {
				String serverURI = BaseUtil.getPreference(context, "serverURI");
				BaseUtil.log(LOG_CATEGORY, "API CALL>>>>>" + serverURI + serviceName);
				URL url = new URL(serverURI + serviceName);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestMethod("POST");
				// Output is enabled only when there is a body. Every caller in this class passes a
				// JSONObject's string, so a body is always written once execution gets here.
				conn.setDoOutput(postData != null);
				conn.setAllowUserInteraction(false);
				conn.setRequestProperty("Content-Type", "application/json");
				if(savedCookie != null) {
					conn.setRequestProperty("Cookie", savedCookie);
				}
				conn.setRequestProperty("User-Agent", USER_AGENT_CUSTOM);
				conn.setConnectTimeout(AJAX_TIMEOUT);
				conn.setReadTimeout(AJAX_TIMEOUT);
				DataOutputStream dos = null;
				if(postData != null) {
					dos = new DataOutputStream(conn.getOutputStream());
			        // getBytes() with no argument uses the platform default charset, which on
			        // Android is UTF-8, matching the UTF-8 decoding of the reply.
			        dos.write(postData.getBytes());
			        dos.flush();
				}		
				{
			    	InputStream is = conn.getInputStream();
			        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			        String readLine = null;
			        while((readLine = rd.readLine()) != null) {
			        	rtnString.append(readLine);
			        	rtnString.append("\n");
			        }
		        	// The output stream stays open until the whole response has been read, and
		        	// only then is it closed.
		        	if(dos != null) {
			        	dos.close();
		        	}
			        rd.close();
			        is.close();
				}
				conn.disconnect();
				BaseUtil.log(LOG_CATEGORY, "rtnString="+rtnString);
				// Same rule as the GET path: a body that is not one JSON object throws here and
				// turns into the failure Bundle.
				rtnJsonObject = new JSONObject(rtnString.toString());
				Bundle result = new Bundle();
				result.putBoolean("HttpResult", true);
				result.putString("protocol", callType);
				result.putString("outputJsonObject", rtnJsonObject.toString());
				result.putString("inputJsonObject", (new JSONObject()).toString());
				if(callbackJsonObject != null) {
					result.putString("callbackJsonObject", callbackJsonObject.toString());
				} else {
					result.putString("callbackJsonObject", "");
				}
				
				Message m = h.obtainMessage();
	            m.obj=context;
	            m.setData(result);
	            h.sendMessage(m);
			} catch (Exception e) {
				BaseUtil.error(LOG_CATEGORY, "callAPIPOST error "+e.toString());
				e.printStackTrace();
				
				Bundle result = new Bundle();
				result.putBoolean("HttpResult", false);
				result.putString("title", "오류");
				result.putString("resultMessage", "네트워크 연결상태에 문제가 있거나, 서버의 응답이 불량합니다.");
				result.putString("btnText", "확인");
				result.putString("errorPath",  callType);
				
				Message m = h.obtainMessage();
	            m.obj=context;
	            m.setData(result);
	            h.sendMessage(m);
			}
		}).start();
	}

}
