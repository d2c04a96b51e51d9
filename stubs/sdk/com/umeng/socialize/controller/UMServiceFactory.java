/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.UMServiceFactory (not obtainable):
 * makes a stand-in share service; it needs no Context, so it works in a field initialiser.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
