package com.norvofen.union;

/**
 * @Description: 游戏的SDK事件监听器
 */
public interface NorvofenListener {

	// action为回应的调用（init、login、pay、quit等），code为0表示成功，msg为结果（登录时为用户JSON）
	void onCallBack(String action, int code, String msg);
}
