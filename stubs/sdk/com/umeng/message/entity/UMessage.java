/*
 * Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (not obtainable): the fields of a pushed
 * message the app reads.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

	public String custom;
	public String activity;
	public Map<String, String> extra;
}
