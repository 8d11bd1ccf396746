package com.qihoo.sdk.ureport;

import java.util.List;

public interface HttpClient {

	/**
	 * 发送请求
	 *
	 * @param tag 唯一表示符
	 * @param url 请求接口
	 * @param params 参数
	 * @param responseCallback 回调接口
	 */
	void send(String tag, String url, List params, ResponseCallback responseCallback);

	/**
	 * 请求结果回调
	 */
	static interface ResponseCallback {
		/**
		 * 成功回调
		 *
		 * @param response 返回结果
		 * @param tag 唯一标识符
		 */
		void onSuccess(HttpResponse response, String tag);

		/**
		 * 失败回调
		 *
		 * @param httpResponse 返回结果
		 * @param tag 唯一标识符
		 */
		void onFailure(HttpResponse httpResponse, String tag);
	}
}
