/*
 * Builds a file-upload request of type Req_file_upload whose parameters are always an empty JSON
 * object.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class UploadIcon extends BaseRequestMessage {

	@Override
	public MessagType getType() {
		return MessagType.Req_file_upload;
	}
	
	@Override
	public String getParams() {
		JSONObject json = new JSONObject();
		return json.toString();
	}

}
