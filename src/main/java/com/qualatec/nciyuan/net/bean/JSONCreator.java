/*
 * Contract for objects that fill their own fields from a JSON object; it also extends
 * Serializable.
 */
package com.qualatec.nciyuan.net.bean;

import java.io.Serializable;

import org.json.JSONObject;

public interface JSONCreator extends Serializable {
	void createFromJSON(JSONObject json);
}
