package com.qualatec.nciyuan.net.iml;

/**
 * 请求回调
 *
 */
public interface IResponseCallBack<T>{
	/**
	 * 返回的Response
	 * @param response
	 */
	public void onResponse(T response,String requestId);
}
