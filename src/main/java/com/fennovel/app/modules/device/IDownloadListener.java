package com.fennovel.app.modules.device;

/**
 * @Class IDownloadListener
 * @Description 定义下载状态反馈监听
 */
public interface IDownloadListener {
	/**
	 * @Class FLAG
	 * @Description IDownloadListener接口用于通知的flag
	 */
	int FLAG_NOT = 0;
	/**
	 * Flags are single bits apart from FLAG_ALL, so they can be combined with OR and tested with
	 * AND.
	 */
	int FLAG_FINISH = 1;
	int FLAG_PROGRESS = 0x1<<1;
	int FLAG_STATE_CHANGE = 0x1<<2;
	int FLAG_ERROR = 0x1<<3;
	/**
	 * 16 is its own bit, not the OR of the others.
	 */
	int FLAG_ALL = 16;
	
	/**
	 * 获取通知的FLAG
	 */
	int getNotifyFlags();
	
	/**
	 * 下载出错监听
	 * */
	void onError(int errorCode);
	/**
	 * 下载完成监听
	 * */
	void onFinish();
	/**
	 * 当前下载的进度监听
	 * */
	void onProgress(long progress);
	/**
	 * 下载状态改变监听
	 * */
	void onStateChange(int state);
}
