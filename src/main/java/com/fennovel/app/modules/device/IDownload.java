package com.fennovel.app.modules.device;

/**
 * @hide
 * @Class IDownload
 * @Description 定义下载行为接口，所有下载实现了该接口即可
 */
public interface IDownload {

	/**
	 * 不做任何下载操作 
	 * */
	int STATE_NORMAL = 0;
	/**
	 *  正在播放
	 * */
	int STATE_PLAY = 1;
	/**
	 * 等待下载  
	 * */
	int STATE_WAIT = 2;
	/**
	 * 下载暂停 
	 * */
	int STATE_PAUSE = 3;
	/**
	 * 下载中断*/
	int STATE_INTERRUPT = 4;
	/**
	 * 下载完成  
	 * */
	int STATE_DONE = 5;
	/**
	 * 下载异常 
	 * */
	int STATE_ERROR_IO = 16;
	/**
	 *文件空间不足 
	 * */
	int STATE_ERROR_SPACE_FULL = 32;
	/**
	 * 网络发现异常
	 * */
	int STATE_ERROR_TIME_OUT = 48;
	/** 
	 * 未知网络异常
	 * */
	int STATE_ERROR_NETWORKS = 64;
	/**
	 * 服务器异常
	 * */
	int STATE_ERROR_SERVER = 80;
	/**
	 * 进行下载操作  
	 * @Description 构建实际下载文件，比如要下载的url,相关的存储文件等
	 * @param remotePath  要下载指定文件在服务器的路径 
	 * @param localPath   下载后存储在本地文件路径
	 * */
	void download(String remotePath,String localPath);
	
	/**
	 * 设置下载状态
	 * */
	void setState(int state);
	
	/**
	 * 为下载监听器进行设置
	 */
	void setOnDownloadListener(IDownloadListener listener);
}
