/*
 * Response for adding a tucao, sent without a body; createFromJSON reads nothing, so it has no
 * fields beyond those of BaseResponseMessage.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class TucaoAddResult extends BaseResponseMessage {

	@Override
	public void createFromJSON(JSONObject json) {
	}

}
