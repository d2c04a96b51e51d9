/*
 * Builds the envelope for every request sent to the server. Each subclass supplies a message type
 * and a JSON parameter string, and this base class adds a login token, the user id, two timestamps
 * and a sequence id. The token and user id are read from WorkInfo once, when the object is
 * constructed. getNetMessageContent serializes the fields declared here by reflection, and
 * toBasicNameValuePairs wraps that JSON as one form parameter named "request".
 */
package com.qualatec.nciyuan.net.bean;

import com.qualatec.nciyuan.WorkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 封装请求消息体
 * 
 * 
 */
public abstract class BaseRequestMessage {

	private String type="req";//消息类型
	
	//登录令牌，未登录时使用默认值
	private String token=WorkInfo.getString("access_token")!=null && !WorkInfo.getString("access_token").equals("")
			?WorkInfo.getString("access_token"):"nciyuan";
	
	private String user_id=WorkInfo.getString("user_id");//用户ussid

	private long auth_time=System.currentTimeMillis();//请求的时间

	private String messageId="0";//消息ID
	
	private String param="";//参数
	
	private String time=new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();//时间戳

	public BaseRequestMessage() {
		// autId is a static counter shared by all request subclasses, so each new request takes
		// the next id: the first is "1", the next "2".
		autId++;
		messageId=String.valueOf(autId);
	}
	
	
	public void setType(String type) {
		this.type = type;
	}

	public abstract MessagType getType();

	public String getToken() {
		return token;
	}
	
	/**
	 * getDeclaredFields also returns this static field, so the counter is serialized under an
	 * "autId" key as well.
	 */
	private static  int autId;

	public void setToken(String token) {
		this.token = token;
	}

	public String getId() {
		return messageId;
	}

	public void setMessageId(String id) {
		this.messageId = id;
	}
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	
	
	
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public abstract String getParams();


	/**
	 * 将本类声明的所有字段序列化为JSON，messageId以"id"为键
	 */
	public String getNetMessageContent(){

		JSONObject mJsonObj = new JSONObject();
		String netMsg = "";

		try {
			// param and type are refreshed from the subclass first, so the JSON carries current
			// values instead of the defaults "" and "req".
			param=getParams();
			type=getType().toString();
			// Only fields declared in this class are read; subclass fields reach the server only
			// through the string returned by getParams.
			Field[] fields = BaseRequestMessage.class.getDeclaredFields();

			for(Field field:fields) {
				field.setAccessible(true);//默认无法访问私有成员变量
				// messageId is emitted under the key "id"; every other field keeps its own name as
				// the key.
				if(field.getName().equals("messageId")){
					mJsonObj.put("id", field.get(this).toString());
				}else {
					mJsonObj.put(field.getName(), field.get(this).toString());

				}
			}

			netMsg = mJsonObj.toString();
		} catch (Exception e) {
			// If any field is null, such as user_id when none is stored, toString throws and "{}"
			// is returned in place of the envelope.
			netMsg = new JSONObject().toString();
		}
		return netMsg;
	}
	/**
	 * 转为请求参数列表
	 * @return
	 */
	public List<BasicNameValuePair> toBasicNameValuePairs(){
		List<BasicNameValuePair> mBasicNameValuePairs = new ArrayList<BasicNameValuePair>();
		param=getParams();
		type=getType().toString();
		String netMes = getNetMessageContent();
		mBasicNameValuePairs.add(new BasicNameValuePair("request", netMes));
		return mBasicNameValuePairs;
	}

}
