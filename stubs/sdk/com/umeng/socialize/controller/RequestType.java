/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.RequestType (not obtainable).
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
