/*
 * Builds the welcome sync request: the constructor stores a time and channel, and getParams
 * serializes them into JSON under the keys channel and time.
 */
package com.qualatec.nciyuan.net.bean;

import android.util.Log;

import org.json.JSONObject;

public class WelcomeRequestMessage extends BaseRequestMessage {
    public static final String TAG = WelcomeRequestMessage.class.getSimpleName();
    String mTime;
    String channel;

    public WelcomeRequestMessage(String time, String channel) {
        mTime = time;
        this.channel = channel;
    }

    @Override
    public MessagType getType() {
        return MessagType.Req_Sync_Wlc;
    }

    @Override
    public String getParams() {
        JSONObject json = new JSONObject();
        // Any exception from put is only logged, so the returned JSON may lack keys instead of
        // failing.
        try {
            json.put("channel", channel);
            json.put("time", mTime);
        }catch (Exception e){
            Log.e(TAG,"",e);
        }
        return json.toString();
    }
}
