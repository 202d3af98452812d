package com.norvofen.union;

/**
 * @Description: 渠道闪屏回调
 */
public interface LogoCallBack {

	// 显示闪屏：logoImg为drawable资源ID，bgColor为背景色
	void showLogo(int logoImg, int bgColor);

	// 闪屏结束
	void endLogo();
}
