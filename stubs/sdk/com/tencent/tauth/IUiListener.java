/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener (not obtainable): the callback of a sign-in or
 * user-info request, which the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
