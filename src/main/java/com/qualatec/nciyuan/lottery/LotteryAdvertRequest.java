/*
 * Builds the lottery advert request: getType tags it as Req_get_notices, and getParams turns
 * channel, version, the timestamp and a sign made from that timestamp into a JSON string.
 */
package com.qualatec.nciyuan.lottery;

import com.qualatec.nciyuan.net.bean.BaseRequestMessage;
import com.qualatec.nciyuan.net.bean.MessagType;
import com.qualatec.nciyuan.util.Constant;
import com.qualatec.nciyuan.util.MD5Class;

import org.json.JSONObject;

/**
 * <pre>
 * 类描述：抽奖广告请求类 
 * </pre>
 */
public class LotteryAdvertRequest extends BaseRequestMessage implements Constant{
	
	//渠道
	private String channel;
	//版本
	private String version;
	//时间戳
	private String timestampStr;
	/**
	 * @param timestampStr 时间戳
	 * @param channel	   渠道
	 * @param version	   版本
	 */
	public LotteryAdvertRequest(String timestampStr,String channel,String version){
		this.timestampStr  = timestampStr;
		this.channel       = channel;
		this.version       = version;
	}

	@Override
	public MessagType getType() {
		return MessagType.Req_get_notices;
	}

	@Override
	public String getParams() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("channel", channel);
			jo.put("version", version);
			// The sign is MD5Encode of the timestamp with "_nciyuan" appended, so sign and
			// timestamp always come from the same timestampStr.
			jo.put("sign", MD5Class.MD5Encode(timestampStr+"_nciyuan"));
			jo.put("timestamp", timestampStr);
		} catch (Exception e) {
			// If a put fails, the error is only printed, and the JSON built so far is still
			// returned below.
			e.printStackTrace();
		}
		return jo.toString();
	}
}
