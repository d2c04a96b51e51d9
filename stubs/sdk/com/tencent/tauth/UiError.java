/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.UiError (not obtainable): the error the app shows. The
 * stand-in sign-in service does not fail, so it never makes one.
 */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
