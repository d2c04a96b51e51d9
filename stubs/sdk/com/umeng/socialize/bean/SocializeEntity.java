/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SocializeEntity (not obtainable): the share
 * service's entity handed back with a share's result; the app only receives it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
