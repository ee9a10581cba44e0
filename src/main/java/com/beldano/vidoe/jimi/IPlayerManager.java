/*
 * Builds a KSYMediaPlayer drawn on a given SurfaceView and passes its playback events on to an
 * ILivePlayListener. It also sends device commands (start, stop, camera switch, video off/on,
 * heartbeat) through IHttpUtils.requestGet and reports each result code to an
 * ILiveConnectListener. init must run first: it stores the key, secret and device id that every
 * request carries, and it creates the player, which stays null until then. Every command callback
 * reads "code" from a JSON body and reports -1 for an empty body, unparsable JSON or a transport
 * failure.
 */
package com.beldano.vidoe.jimi;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.beldano.vidoe.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IPlayerManager {

	private String mAppkey;

	private String mAppSecret;

	private String mImei;

	private Context mContext;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private KSYMediaPlayer mJimiMediaPlayer;
	private ILiveConnectListener mILiveConnectListener;
	private ILivePlayListener mILivePlayListener;
	/**
	 * Static, so it is shared by every instance; startPlay only overwrites it when the server
	 * answers 255.
	 */
	private static String lastPlayUrl = "";

	public KSYMediaPlayer getJimiMediaPlayer() {
		return mJimiMediaPlayer;
	}

	/**
	 * The surface callback uses whatever player is set here, but the event listeners were only
	 * attached to the player built in init.
	 */
	public void setJimiMediaPlayer(KSYMediaPlayer mJimiMediaPlayer) {
		this.mJimiMediaPlayer = mJimiMediaPlayer;
	}



	/**
	 * Calling this again registers another surface callback and builds a fresh player, replacing
	 * the previous reference.
	 */
	public void init(Context mContext,SurfaceView surfaceView,String imei,String appKey, String appSecret){
		this.mContext=mContext;
		mAppkey = appKey;
		mAppSecret = appSecret;
		mImei = imei;
		mSurfaceView=surfaceView;
		initVodPlayer(mContext);

	}

	private void initVodPlayer(Context context) {

		// The callback attaches the player to the surface when it is created and detaches it when
		// it is destroyed, so playback is never bound to a released surface.
		mSurfaceHolder = mSurfaceView.getHolder();


		SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The null check covers the callback firing while no player has been built or set.
				if (mJimiMediaPlayer != null) {
					mJimiMediaPlayer.setDisplay(holder);
					mJimiMediaPlayer.setScreenOnWhilePlaying(true);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mJimiMediaPlayer != null) {
					mJimiMediaPlayer.setDisplay(null);
				}
			}
		};

		mSurfaceHolder.addCallback(callback);
		// Every listener below reads mILivePlayListener when the event fires, so the play listener
		// may be set or replaced after init.
		mJimiMediaPlayer = new KSYMediaPlayer.Builder(context).build();

		//播放完成时的回掉
		mJimiMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {

				if(mILivePlayListener!=null){

					mILivePlayListener.onCompletion(iMediaPlayer);
				}
			}
		});

		//播放器准备完成时的回掉
		mJimiMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {

				if(mILivePlayListener!=null){

					mILivePlayListener.onPrepared(iMediaPlayer);
				}
			}
		});

		//播放器信息回调
		mJimiMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {

				if(mILivePlayListener!=null){

					mILivePlayListener.onInfo(iMediaPlayer,i,i1);
				}
				// The forwarding listener's own handling is not passed back; false is returned in
				// every case.
				return false;
			}
		});

		//视频大小变化回调
		mJimiMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

				if(mILivePlayListener!=null){

					mILivePlayListener.onVideoSizeChanged(iMediaPlayer,i,i1,i2,i3);
				}
			}
		});

		//播放错误回掉
		mJimiMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {

				if(mILivePlayListener!=null){

					mILivePlayListener.onError(iMediaPlayer,i,i1);
				}
				return false;
			}
		});

		mJimiMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(IMediaPlayer iMediaPlayer) {
				if(mILivePlayListener!=null){

					mILivePlayListener.onSeekComplete(iMediaPlayer);
				}
			}
		});

	}


	public void setConnectListener(ILiveConnectListener listener){


		this.mILiveConnectListener = listener;

	}

	public void setILivePlayListener(ILivePlayListener listener){

		this.mILivePlayListener = listener;

	}

	/**
	 * 发送开始播放指令，获取拉流地址
	 */
	public void startPlay() {
		// The result arrives later in the callback, and the pull URL is only available there,
		// never as a return value.
		IHttpUtils.requestGet(mAppkey, mAppSecret, mImei, "start", new IHttpUtils.RequestCallback() {
			@Override
			public void Success(String result) {
				LogUtil.e("【startPlay】", "[response]:" + result);

				// An empty body is treated like a failed request and reported as -1 with an empty
				// URL.
				if (result.length() > 0) {
					int code = -1;
					String baseUrl = "";
					String url = "";
					JSONObject response = null;

					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// If the JSON did not parse, code stays -1, which skips the URL branch below.
					if (response != null) {
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e("ContentValues", e.toString());
						}
					}
					// 255 is the only code that builds a URL. For example, data.pullURL "base/"
					// and data.token "t1" give "base/t1".
					if (code == 255) {
						try {
							// If "token" is missing, baseUrl is already set and url stays "", so
							// the stored URL becomes just the base. If "data" is missing, both
							// stay "" and the stored URL becomes "".
							JSONObject response2 = response.getJSONObject("data");
							baseUrl = response2.getString("pullURL");
							url = response2.getString("token");
						} catch (JSONException e) {
							LogUtil.e("ContentValues", e.toString());
							e.printStackTrace();
						}

						lastPlayUrl = baseUrl + url;
					}
					// For any code other than 255, the URL passed on is whatever an earlier
					// success stored, or "" before any success.
					startPlayResult(code, lastPlayUrl);

				} else {
					startPlayResult(-1, "");
				}
			}

			@Override
			public void fail(int errCode) {
				// Transport failures discard errCode and always report -1.
				startPlayResult(-1, "");
			}
		});


	}

	/**
	 * 发送停止指令
	 */
	public void stopPlay() {
		// Works like startPlay, but reports only the code with no URL; any parsed code, success or
		// not, is passed through unchanged.
		IHttpUtils.requestGet(mAppkey, mAppSecret, mImei, "stop", new IHttpUtils.RequestCallback() {
			@Override
			public void Success(String result) {
				LogUtil.e("【stopPlay】", "[END_response]:" + result);

				if (result.length() > 0) {
					int code = -1;
					JSONObject response = null;

					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (response != null) {
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					stopPlayResult(code);

				} else {
					stopPlayResult(-1);
				}
			}

			@Override
			public void fail(int errCode) {
				stopPlayResult(-1);
			}

		});
	}

	/**
	 * 发送切换摄像模式
	 */
	public void switchCamera() {
		// Same request and parsing pattern with the "switchcamera" command; only the code is
		// reported.
		IHttpUtils.requestGet(mAppkey, mAppSecret, mImei, "switchcamera", new IHttpUtils.RequestCallback() {
			@Override
			public void Success(String result) {

				LogUtil.e("【switchCamera】", "[SWITCH_response]:" + result);

				if (result.length() > 0) {
					int code = -1;
					JSONObject response = null;

					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (response != null) {
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					switchCameraResult(code);
				} else {
					switchCameraResult(-1);
				}
			}

			@Override
			public void fail(int errCode) {
				switchCameraResult(-1);
			}
		});

	}

	/**
	 * 关闭视频画面
	 */
	public void stopVedioImage() {

		// Sends "closevideo"; the parsed code or -1 goes to stopVedioImageResult.
		IHttpUtils.requestGet(mAppkey, mAppSecret, mImei, "closevideo", new IHttpUtils.RequestCallback() {
			@Override
			public void Success(String result) {
				LogUtil.e("【startPlay】", "[response]:" + result);

				if (result.length() > 0) {
					int code = -1;
					JSONObject response = null;

					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (response != null) {
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e("ContentValues", e.toString());
						}
					}
					stopVedioImageResult(code);

				} else {
					stopVedioImageResult(-1);
				}
			}

			@Override
			public void fail(int errCode) {
				stopVedioImageResult(-1);
			}
		});
	}

	/**
	 * 恢复视频画面
	 */
	public void startVedioImage() {
		// Sends "openvideo"; the parsed code or -1 goes to startVedioImageResult.
		IHttpUtils.requestGet(mAppkey, mAppSecret, mImei, "openvideo", new IHttpUtils.RequestCallback() {
			@Override
			public void Success(String result) {

				if (result.length() > 0) {
					int code = -1;
					JSONObject response = null;

					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (response != null) {
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e("ContentValues", e.toString());
						}
					}
					startVedioImageResult(code);

				} else {
					startVedioImageResult(-1);
				}
			}

			@Override
			public void fail(int errCode) {
				startVedioImageResult(-1);
			}
		});

	}

	/**
	 * 发送心跳
	 */
	public void sendHeartBeat(String state) {
		// The state is appended after a comma. For example, state "1" sends "heartbeat,1", and a
		// null state becomes "heartbeat,null" through string concatenation.
		IHttpUtils.requestGet(mAppkey, mAppSecret, mImei, "heartbeat," + state, new IHttpUtils.RequestCallback() {
			@Override
			public void Success(String result) {
				if (result.length() > 0) {
					int code = -1;
					JSONObject response = null;

					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (response != null) {
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e("ContentValues", e.toString());
						}
					}
					sendHeartBeatResult(code);
				} else {
					sendHeartBeatResult(-1);
				}
			}

			@Override
			public void fail(int errCode) {
				sendHeartBeatResult(-1);
			}
		});

	}

	/**
	 * Each result helper drops the result when no connect listener is set. The field is read at
	 * callback time, so a listener set after sending a request still receives its result.
	 */
	private void startPlayResult(int code, String url) {
		if (mILiveConnectListener != null)
			mILiveConnectListener.startPlayResult(code, url);
	}

	private void startVedioImageResult(int code) {
		if (mILiveConnectListener != null)
			mILiveConnectListener.startVedioImageResult(code);
	}

	private void stopVedioImageResult(int code) {
		if (mILiveConnectListener != null)
			mILiveConnectListener.stopVedioImageResult(code);
	}

	private void stopPlayResult(int code) {
		if (mILiveConnectListener != null)
			mILiveConnectListener.stopPlayResult(code);
	}

	private void switchCameraResult(int code) {
		if (mILiveConnectListener != null)
			mILiveConnectListener.switchCameraResult(code);
	}

	private void sendHeartBeatResult(int code) {
		if (mILiveConnectListener != null)
			mILiveConnectListener.sendHeartBeatResult(code);
	}

}
