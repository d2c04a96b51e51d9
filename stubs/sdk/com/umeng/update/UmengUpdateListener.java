/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (not obtainable): the callback of a
 * check; the status is 0 has update, 1 no update, 2 no Wi-Fi, 3 time out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
