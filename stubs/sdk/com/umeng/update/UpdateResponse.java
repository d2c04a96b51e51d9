/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not obtainable): the fields of an update
 * the app reads. The stand-in UmengUpdateAgent never has an update, so it never makes one.
 */
package com.umeng.update;

public class UpdateResponse {

	public String path;
	public String proto_ver;
	public String size;
	public String target_size;
	public String updateLog;
	public boolean delta;
	public boolean hasUpdate;
	public String version;
}
