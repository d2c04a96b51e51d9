/*
 * Stand-in for the Umeng social share SDK's com.umeng.socialize.media.UMediaObject (not obtainable): the type of
 * the share content UMSocialService.setShareMedia takes.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
