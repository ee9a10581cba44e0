/*
 * Shows a device's voice recordings and record commands in a pull-to-refresh list. It merges pages
 * fetched from the server with entries stored in the local message database, and lets the user
 * play, share, delete, clear and send new record commands. Server calls go out through mSProxy,
 * and their results return as EventBus events that onEventMainThread dispatches by flag. Playback
 * is a chain: startVideo creates a player and starts a LoadSource thread, which downloads the file
 * through getFile or uses the cached copy, then hands the path back to the main thread where the
 * player is prepared and started. mTotalMessage backs the adapter and is shared by every path.
 * mIsSendSound blocks reloads while a sent command waits, because the reply handlers update the
 * last list entry.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RecordCommandEntity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceRecordAdapter;
import com.fennovel.app.modules.device.adapter.SelectRecordTimeAdapter;
import com.fennovel.app.modules.misc.db.dao.MessageCenterDao;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.views.wheelview.views.OnWheelChangedListener;
import com.fennovel.app.views.wheelview.views.OnWheelScrollListener;
import com.fennovel.app.views.wheelview.views.WheelView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the pull-to-refresh listener, PageHelper's page callback and two ShareHelper
 * listeners; only the refresh and paging callbacks do work, the share callbacks further down are
 * left empty.
 */
@ContentView(R.layout.activity_device_record)
public class DeviceRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        PageHelper.onPageHelperListener, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    /**
     * Bar holding cancel, delete and clear; shown only in selection mode, opened by the navigation
     * icon and closed again by cancle.
     */
    @ViewInject(R.id.device_record_control_bar)
    private View controlBar;
    /**
     * Localized labels of the two long-record wheel entries; selectTime compares the chosen wheel
     * text against them to choose between changeLongRecordFlag and a timed command.
     */
    private final String TURN_ON_LONG_RECORD = mLanguageUtil.getString("turn_on_long_record_flag");
    private final String TURN_OFF_LONG_RECORD = mLanguageUtil.getString("turn_off_long_record_flag");
    private SelectRecordTimeAdapter mTimeAdapter;
    private ArrayList<String> mSelectTimes;
    private PopupWindow mPopupWindow;
    /**
     * Index of the chosen wheel item, used for both the displayed names and mTimeValues, so the
     * two ';'-separated lists from the config must line up entry for entry.
     */
    private int mCurrentIndex;
    private String mRecordTimesName;
    private String mRecordTimesValue;
    /**
     * Command values from the device config split on ';'; null until GetImeRecoredTimeConfig
     * succeeds, which is why onFailClick returns early on null.
     */
    private String[] mTimeValues;
    private LoadSource mLoadSource;
    /**
     * True from the moment a command is sent until its success or failure event arrives; while
     * set, footer refreshes, push-triggered reloads and new sends from the wheel are refused.
     */
    private boolean mIsSendSound = false;
    /**
     * Position in mTotalMessage of the record last chosen for playback, or -1 when none has been
     * chosen.
     */
    private int currentPlaying = -1;
    /**
     * Text sizes for the wheel labels: the selected label gets maxSize, every other label minSize.
     */
    private int maxSize = 24;
    private int minSize = 18;
    /**
     * Text of the current wheel choice; getSelectTime reads its leading digits, so this default
     * yields "30".
     */
    private String mCurrentText = "30秒";
    private String mImei, mMcType, mIsSetTime;
    /**
     * Remote URL and cache file name of the record being played; set in startVideo and read by
     * LoadSource on its worker thread.
     */
    private String mFilePath = "";
    private String mFileName = "";
    /**
     * Local path handed to the player; written by LoadSource on a worker thread and again on the
     * main thread by preSound before the player uses it.
     */
    private String mPath = "";
    private PageHelper mPageHelper;
    private DeviceRecordAdapter mAdapter;
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.bt_send)
    private Button send;
    private AlertDialog mAlertDialog;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    /**
     * mTotalMessage backs the adapter; mTotalWeb and mTotalDB hold the current server page and the
     * matching database rows; mTotalWebLast keeps the previous page so the next database query can
     * stop at its first timestamp.
     */
    private List<MessageEntity> mTotalWebLast, mTotalDB, mTotalWeb, mTotalMessage;
    /**
     * Row of the record being loaded or played; the handler and the prepared callback update this
     * row's icons, so a newer tap redirects them to the new row.
     */
    private DeviceRecordAdapter.ViewHoder mViewHoder;
    /**
     * Current player; replaced for each newly chosen record, null when nothing is loaded, released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ShareHelper mShareHelper;

    @ViewInject(R.id.tv_cancel)
    TextView tvCancel;
    @ViewInject(R.id.tv_delete)
    TextView textDelete;
    @ViewInject(R.id.tv_clear)
    TextView textClear;

    private String mLongRecordFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        // Reading through getExtras() needs the starting intent to carry extras, and each value is
        // cast to String.
        mImei = (String) getIntent().getExtras().get("imei");
        mMcType = (String) getIntent().getExtras().get("mctype");
        mIsSetTime = (String) getIntent().getExtras().get("isSetTime");
        //设置默认录音指令
        mLongRecordFlag = getIntent().getStringExtra("longRecordValue");
        // Registered before the first requests go out so their result events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mTotalMessage = new ArrayList<>();
        mTotalDB = new ArrayList();
        mTotalWeb = new ArrayList();
        mTotalWebLast = new ArrayList();

        initView();
        // reset followed by nextPage starts loading page 1 through onNextPage; the config request
        // runs alongside and decides whether the send button appears.
        mRefreshListView.setRefreshing();
        mPageHelper.reset();
        mPageHelper.nextPage();
        getImeRecoredTimeConfig();
    }

    private void getImeRecoredTimeConfig() {
        // Asks the server for the device's record command names and values; the answer arrives as
        // the GetImeRecoredTimeConfig success event.
        mSProxy.Method("GetImeRecoredTimeConfig", mImei);
    }

    private void initView() {
        send.setText(mLanguageUtil.getString("send_record_command"));
        tvCancel.setText(mLanguageUtil.getString("common_cancel_text"));
        textDelete.setText(mLanguageUtil.getString("common_delete"));
        textClear.setText(mLanguageUtil.getString("common_emptied_text"));
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        // BOTH mode: the header pull loads the next page and the footer pull reloads from page 1,
        // see onRefresh.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setBackgroundColor(getResources().getColor(R.color.common_white));
        // Starts with no data; rows arrive through setData once the first page is loaded.
        mAdapter = new DeviceRecordAdapter(this, null);
        mRefreshListView.setAdapter(mAdapter);
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        // Hidden until the config reply shows a non-empty command name list.
        send.setVisibility(View.GONE);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_redio"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setBackgroundResource(R.drawable.delete_record_item_icon);
        // The right icon switches the list into checkbox selection mode, refusing when the list is
        // empty.
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTotalMessage.size() == 0) {
                    showToast(mLanguageUtil.getString("no_data_to_delete"));
                    return;
                }
                // Playback is stopped and its player released first, so no row keeps a playing
                // animation while checkboxes are shown.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopAnim();
                }
                getNavigation().setShowRightImage(false);
                getNavigation().getRightButton().setText(mLanguageUtil.getString("common_all_text"));
                getNavigation().getRightButton().setBackgroundResource(0);
                mAdapter.setSelectStatus(true);
                mAdapter.notifyDataSetChanged();
                controlBar.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 删除
     */
    public void delete(View view) {

        // Stops at the first checked entry; hasSelect ends true only if some entry is checked.
        boolean hasSelect = false;

        for (int i = 0; i < mTotalMessage.size(); i++) {
            hasSelect = mTotalMessage.get(i).isChecked();
            if (hasSelect) {
                break;
            }

        }
        if (hasSelect) {
            mAlertDialog = new AlertDialog.Builder(this).setMessage(mLanguageUtil.getString("is_sure_delete"))
                    .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialog.dismiss();
                            // Walks from the end, so keys come out in reverse list order: checked
                            // server records (stype 0) with keys 7 then 9 give "9,7," here,
                            // trimmed to "9,7" below. Checked entries of other types exist only in
                            // the local database.
                            StringBuffer ids = new StringBuffer();
                            List deleteList = new ArrayList();
                            for (int i = mTotalMessage.size() - 1; i > -1; i--) {
                                if (mTotalMessage.get(i).isChecked()) {
                                    if (mTotalMessage.get(i).getStype() == 0) {
                                        ids.append(mTotalMessage.get(i).getKey() + ",");
                                    } else {
                                        deleteList.add(mTotalMessage.get(i));

                                    }
                                }
                            }
                            // With no server record checked, the local entries are removed at once
                            // and no request is sent.
                            if (ids.length() == 0) {
                                if (deleteList.size() != 0) {
                                    for (Object aDeleteList : deleteList) {
                                        MessageEntity entity = (MessageEntity) aDeleteList;
                                        MessageCenterDao.getInstance(DeviceRecordActivity.this).delete(GlobalData.getUser().loginUser, mImei, entity.getStype(), entity.getTimestamps());
                                    }
                                    mTotalMessage.removeAll(deleteList);
                                    mAdapter.setData(mTotalMessage);
                                    cancle(null);
                                }
                            } else {
                                // When server records are checked the request goes out, and the
                                // DeleteRecord reply runs deleteMethod, which then removes every
                                // checked entry, local ones included.
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showLoadingView();
                                // Drops the trailing comma before sending.
                                StringBuffer showError = ids.delete(ids.length() - 1, ids.length());
                                mSProxy.Method("DeleteRecord", showError.toString());
                            }
                        }
                    }).setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialog.dismiss();
                        }
                    }).show();
        } else {
            showToast(mLanguageUtil.getString("common_filtrate_selecte_hint"));
        }

    }

    /**
     * 触发删除的方法
     */
    public void deleteMethod() {
        // Runs after a successful DeleteRecord or ClearRecord reply. With mIsClear set every entry
        // is removed, otherwise only checked ones; each is deleted from the database by user,
        // device, type and timestamp.
        List deleteList = new ArrayList();
        for (int i = mTotalMessage.size() - 1; i > -1; i--) {
            if (mTotalMessage.get(i).isChecked() || mIsClear) {
                Log.e("yzy", "删除了数据库中的数据: -----------");
                MessageCenterDao.getInstance(this).delete(GlobalData.getUser().loginUser, mImei, mTotalMessage.get(i).getStype(), mTotalMessage.get(i).getTimestamps());
                deleteList.add(mTotalMessage.get(i));
                // Server records also have a cached audio file, deleted only when its canonical
                // path lies inside the record cache directory.
                if (mTotalMessage.get(i).getStype() == 0) {
                    String path = getExternalCacheDir() + C.FILE_PATH + mTotalMessage.get(i).getFname();
                    if (isInRecordDir(path)) {
                        File file = new File(path);
                        file.delete();
                    }
                }
            }
        }
        mTotalMessage.removeAll(deleteList);
        // Reset here as well as in the event handler, so a later delete does not act as a clear.
        mIsClear = false;
        mAdapter.setData(mTotalMessage);
        cancle(null);
    }

    /**
     * 判断路径是否位于录音缓存目录内
     */
    private boolean isInRecordDir(String path) {
        // Compares canonical paths, which resolves '..' segments and links, and appends a
        // separator so a sibling such as base + "X/a" does not match by prefix; the directory
        // itself also fails. An IOException while resolving counts as outside.
        try {
            String base = new File(getExternalCacheDir() + C.FILE_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 是否为清空操作
     */
    private boolean mIsClear = false;

    public void clear(View view) {
        // On confirm, marks the operation as a clear and asks the server to drop every record of
        // the device; the ClearRecord reply then runs deleteMethod over the whole list.
        mAlertDialog = new AlertDialog.Builder(this).setMessage(mLanguageUtil.getString("common_confirm_empty"))
                .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //区分是清空还是删除
                        mIsClear = true;
                        mAlertDialog.dismiss();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                        mSProxy.Method("ClearRecord", mImei);
                    }
                }).setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                }).show();
    }

    /**
     * 取消
     */
    public void cancle(View view) {
        // Leaves selection mode: unchecks every entry, hides the control bar, restores the delete
        // icon and shows the send button. Also called with a null view after each deletion.
        for (int i = 0; i < mTotalMessage.size(); i++) {
            mTotalMessage.get(i).setChecked(false);
        }
        getNavigation().setShowRightImage(true);
        mAdapter.setSelectStatus(false);
        controlBar.setVisibility(View.GONE);
        send.setVisibility(View.VISIBLE);
        mAdapter.setData(mTotalMessage);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A header pull loads the next page, or stops at once with a toast when PageHelper reports
        // none left.
        if (refreshView.isHeaderShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));
                mRefreshListView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        } else if (refreshView.isFooterShown()) {//加载时发送自定语音不去刷新数据
            // The send-result handlers update the last entry of mTotalMessage; a page 1 reload
            // would clear and re-sort the list under them, so it is refused while a command is
            // pending.
            if (mIsSendSound) {
                mRefreshListView.onRefreshComplete();
                return;
            }
            // Playback stops before the list is rebuilt, since currentPlaying indexes the old
            // list.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopAnim();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    /**
     * PageHelper's page callback: requests one page for this device, passing page size and index
     * as strings; nothing is sent without a logged-in user that has an id.
     */
    @Override
    public void onNextPage(int itemPerPage, int currentPageIdx) {
        //网络请求
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetDownloadWaypoint", GlobalData.getUser().id, mImei, itemPerPage + "", currentPageIdx + "");
        }
    }

    /**
     * Set when page 1 loaded with data, so the list scrolls to its last row after the refresh
     * completes; later pages clear it.
     */
    private boolean mIsNeedShowLast = false;
    private boolean isOpenSwitch = false;

    /**
     * EventBus delivers events here on the main thread. Each block compares em.flag with the
     * success or failure flag of one request, so every check runs for each event.
     */
    public void onEventMainThread(EventBusModel em) {
        //普通推送
        if (em.type == 5 && em.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && em.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            // A push for this same device reloads page 1, unless the activity is finishing or a
            // command is pending.
            String imei = ((NotifiPushModel) em.data).imei;
            if (imei.equals(mImei)) {
                if (!this.isFinishing()) {
                    if (!mIsSendSound) {
                        //刷新
                        mPageHelper.reset();
                        mPageHelper.nextPage();
                    }
                }
            }
        }

        if (em.flag.equals(C.message.getSuccessFlag("GetDownloadWaypoint"))) {
            PackageModel mPackageModel = em.getData();
            // Code 0 is success; isNullRecord marks a page with no records.
            if (mPackageModel.code == 0) {
                if (mPackageModel.isNullRecord) {
                    mTotalWeb = new ArrayList();
                } else {
                    mTotalWeb = (List<MessageEntity>) mPackageModel.getData();
                }

                // A short page, fewer than 10 records, counts as the end of server data, so every
                // local database message for the device is merged in. For example, a page of 6
                // server records adds all stored commands.
                if (mTotalWeb.size() == 0 || mTotalWeb.size() < 10) {
                    mTotalDB = MessageCenterDao.getInstance(this).queryAllMessage(GlobalData.getUser().loginUser, mImei);
                    //只获取第一页数据，
                    if (mPageHelper.getCurPageIdx() != 1) {
                        List<MessageEntity> list = new ArrayList<>();
                        for (MessageEntity entity : mTotalMessage) {
                            if (entity.getStype() != 1) {
                                list.add(entity);
                            }
                        }
                        mTotalMessage = list;
                    }
                } else {
                    // A full page is sorted with SortClass, and only database rows within its time
                    // span are merged: on page 1 from the first record's timestamp to now, on
                    // later pages up to the first timestamp of the previous page, or this page's
                    // last when no previous page is kept.
                    Date date = new Date();
                    SortClass sc = new SortClass();
                    Collections.sort(mTotalWeb, sc);
                    if (mPageHelper.getCurPageIdx() == 1) {
                        mTotalDB = MessageCenterDao.getInstance(this).queryMessage(GlobalData.getUser().loginUser,
                                mImei, mTotalWeb.get(0).getTimestamps(), date.getTime());
                    } else {
                        mTotalDB = MessageCenterDao.getInstance(this).queryMessage(GlobalData.getUser().loginUser,
                                mImei, mTotalWeb.get(0).getTimestamps(),
                                mTotalWebLast.size() == 0 ? mTotalWeb.get(mTotalWeb.size() - 1).getTimestamps() : mTotalWebLast.get(0).getTimestamps());
                    }
                }

                if (mTotalWeb != null || mTotalWeb.size() > 0) {
                    mTotalWebLast = mTotalWeb;
                }

                // Page 1 replaces the list; when both sides are empty the no-result view is shown
                // instead and the old list is left alone.
                if (mPageHelper.getCurPageIdx() == 1) {
                    if (mTotalWeb.size() == 0 && mTotalDB.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mTotalMessage.clear();
                        mTotalMessage.addAll(mTotalWeb);
                        mTotalMessage.addAll(mTotalDB);
                        SortClass sc = new SortClass();
                        Collections.sort(mTotalMessage, sc);
                        mAdapter.setData(mTotalMessage);
                        mLoadingView.setVisibility(View.GONE);
                        mIsNeedShowLast = true;
                    }
                } else {
                    // Later pages append to the list and re-sort all of it.
                    mIsNeedShowLast = false;
                    mTotalMessage.addAll(mTotalWeb);
                    mTotalMessage.addAll(mTotalDB);
                    SortClass sc = new SortClass();
                    Collections.sort(mTotalMessage, sc);
                    mAdapter.setData(mTotalMessage);
                }
                // Passes the number of server records on this page to PageHelper.
                mPageHelper.pageDone(mTotalWeb.size());
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(mPackageModel.msg);
            }
            mRefreshListView.onRefreshComplete();
            // After a later page, the list is positioned past the newly loaded server rows; after
            // page 1 with data it jumps to the last row.
            if (mPageHelper.getCurPageIdx() != 1) {
                mRefreshListView.setSelection(mTotalWeb.size() + 1);
            }

            if (mIsNeedShowLast) {
                mRefreshListView.setSelection(mAdapter.getCount() - 1);
            }
        }

        // Reply to a command sent by sendSoundComment or changeLongRecordFlag, whose appended
        // entry is taken as still last in mTotalMessage. Code 255 counts as sent (status 0), 10009
        // as waiting, anything else as failed (status 1); in every case the entry is stored in the
        // local database.
        if (em.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            mIsSendSound = false;
            PackageModel mPackageModel = em.getData();
            if (mPackageModel.code == 255) {
                //如果发送成功
                Log.e("yzy", "onEventMainThread: " + (String) mPackageModel.getData());
                MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
                entity.setStatus(0);
                entity.setNotes(getString(R.string.record_send_successful));
                MessageCenterDao.getInstance(this).add(entity);
            } else if (mPackageModel.code == 10009) {
                MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
                entity.setStatus(1);
                entity.setNotes(mLanguageUtil.getString("record_sending_wait"));
                MessageCenterDao.getInstance(this).add(entity);
            } else {
                showToast(RetCode.getCodeMsg(this, mPackageModel.code));
                MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
                entity.setStatus(1);
                entity.setNotes(mLanguageUtil.getString("record_send_failed"));
                MessageCenterDao.getInstance(this).add(entity);
            }
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }
        // A failed page load replaces the list area with the network error view.
        if (em.flag.equals(C.message.getFailureFlag("GetDownloadWaypoint"))) {
            LogUtil.e("lun_Error", em.msg);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        // Transport failure of a command: the pending last entry is marked failed and stored.
        if (em.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            LogUtil.e("lun_Error", em.msg);
            //如果发送失败
            mIsSendSound = false;
            MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
            entity.setStatus(1);
            entity.setNotes(mLanguageUtil.getString("record_send_failed"));
            MessageCenterDao.getInstance(this).add(entity);
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }

        // Stores the device's command names and values, both ';'-separated and matched by index:
        // names "a;b" with values "x;y" send "y" when the second name is picked. The send button
        // shows only for a non-empty name list.
        if (em.flag.equals(C.message.getSuccessFlag("GetImeRecoredTimeConfig"))) {
            PackageModel pack = em.getData();
            if (pack.code == 0) {
                if (pack.isNullRecord == false) {
                    RecordCommandEntity recordCommandEntity = (RecordCommandEntity) pack.getData();
                    mRecordTimesName = recordCommandEntity.getRecordTimesName();
                    mRecordTimesValue = recordCommandEntity.getRecordTimesValue();
                    mTimeValues = mRecordTimesValue.split(";");
                    LogUtil.e("指令名称：" + mRecordTimesName);
                    if (mRecordTimesName == null || mRecordTimesName.equals("")) {
                        send.setVisibility(View.GONE);
                    } else {
                        send.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Code 0 removes the entries locally through deleteMethod; the clear flag, loading view
        // and toast are handled whatever the code.
        if (em.flag.equals(C.message.getSuccessFlag("DeleteRecord")) || em.flag.equals(C.message.getSuccessFlag("ClearRecord"))) {
            PackageModel packageModel = em.getData();
            if (packageModel.code == 0) {
                //删除成功后再继续删除
                deleteMethod();
            }
            mIsClear = false;
            mLoadingView.setVisibility(View.GONE);
            showToast(RetCode.getCodeMsg(this, packageModel.code));
        }

        // On failure the list is left as it was.
        if (em.flag.equals(C.message.getFailureFlag("DeleteRecord")) || em.flag.equals(C.message.getFailureFlag("ClearRecord"))) {
            mIsClear = false;
            mLoadingView.setVisibility(View.GONE);
            PackageModel packageModel = em.getData();
            showToast(RetCode.getCodeMsg(this, packageModel.code));
        }
        // Long-record command reply. Here success is code 0, and the entry's timestamp moves to
        // the reply time before it is stored; 10009 and other codes are handled as for custom
        // commands.
        if (em.flag.equals(C.message.getSuccessFlag("send_LongTime_RecordCommand"))) {
            mIsSendSound = false;
            PackageModel mPackageModel = em.getData();
            if (mPackageModel.code == 0) {
                //如果发送成功
                MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
                entity.setTimestamps(System.currentTimeMillis());
                entity.setStatus(0);
                entity.setNotes(getString(R.string.record_send_successful));
                MessageCenterDao.getInstance(this).add(entity);
            } else if (mPackageModel.code == 10009) {
                MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
                entity.setStatus(1);
                entity.setNotes(mLanguageUtil.getString("record_sending_wait"));
                MessageCenterDao.getInstance(this).add(entity);
            } else {
                showToast(RetCode.getCodeMsg(this, mPackageModel.code));
                MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
                entity.setStatus(1);
                entity.setNotes(mLanguageUtil.getString("record_send_failed"));
                MessageCenterDao.getInstance(this).add(entity);
            }
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }
        if (em.flag.equals(C.message.getFailureFlag("send_LongTime_RecordCommand"))) {
            mIsSendSound = false;
            MessageEntity entity = mTotalMessage.get(mTotalMessage.size() - 1);
            entity.setStatus(1);
            entity.setNotes(mLanguageUtil.getString("record_send_failed"));
            MessageCenterDao.getInstance(this).add(entity);
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends a pending local command entry (stype 1) with value as its duration, scrolls to it
     * and sends the command value chosen by mCurrentIndex. value only sets the shown duration, and
     * parseInt needs digits such as "30" or "0".
     */
    private void sendSoundComment(String value) {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        MessageEntity entity = new MessageEntity();
        entity.setUsername(GlobalData.getUser().loginUser);
        entity.setDevice(mImei);
        entity.setStype(1);
        entity.setTimestamps(new Date().getTime());
        entity.setDuration(Integer.parseInt(value));
        entity.setNotes(mLanguageUtil.getString("record_command_sending_wait"));
        mTotalMessage.add(entity);
        mAdapter.setData(mTotalMessage);
        mAdapter.notifyDataSetChanged();
        mRefreshListView.setSelection(mAdapter.getCount() - 1);
        // Set before the request, so the reply handlers find this entry still last in the list.
        mIsSendSound = true;
        Log.e("yzy", "onClick: " + mTimeValues[mCurrentIndex]);
        mSProxy.Method("send_Custom_Instruct", mImei, mTimeValues[mCurrentIndex]);
        log("yzy", "----------" + getSelectTime());
    }
    /**
     * 改变录音指令
     *
     * @param value
     */
    private void changeLongRecordFlag(String value) {
        // Same flow as sendSoundComment with a fixed duration of 30; switching long recording on
        // also opens an explanatory popup. The value sent is the wheel's entry in mTimeValues, not
        // value itself.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        MessageEntity entity = new MessageEntity();
        entity.setUsername(GlobalData.getUser().loginUser);
        entity.setDevice(mImei);
        entity.setStype(1);
        entity.setTimestamps(new Date().getTime());
        entity.setDuration(30);
        entity.setNotes(mLanguageUtil.getString("record_command_sending_wait"));
        mTotalMessage.add(entity);
        mAdapter.setData(mTotalMessage);
        mAdapter.notifyDataSetChanged();
        mRefreshListView.setSelection(mAdapter.getCount() - 1);
        mIsSendSound = true;
        if (value.equalsIgnoreCase("ON")){
            showPop();
        }

        Log.e("yzy", "onClick: " + mTimeValues[mCurrentIndex]);
        mSProxy.Method("send_Custom_Instruct", mImei, mTimeValues[mCurrentIndex]);
    }

    /**
     * 展示提示Pop
     */
    private void showPop() {
        final View popContentLayout = View.inflate(this, R.layout.cxly_pop_layout,null);
        TextView topTv = (TextView) popContentLayout.findViewById(R.id.top_tv);
        TextView middleTv = (TextView) popContentLayout.findViewById(R.id.middle_tv);
        TextView bottomTv = (TextView) popContentLayout.findViewById(R.id.bottom_tv);
        topTv.setText(mLanguageUtil.getString("activity_record_hint"));
        middleTv.setText(mLanguageUtil.getString("activity_record_hint_long_record"));
        bottomTv.setText(mLanguageUtil.getString("common_text_OK"));
        // Full-screen focusable popup shown centered over the navigation bar's window; only its
        // bottom text closes it.
        final android.widget.PopupWindow popupWindow = new android.widget.PopupWindow(popContentLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popContentLayout.findViewById(R.id.bottom_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(mNavigation, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取选择的时间
     *
     * @return
     */
    private String getSelectTime() {
        // Reads the duration from the wheel text's leading characters. Two parseable digits are
        // returned as seconds, so "30秒" gives "30". Otherwise the first character is taken as
        // minutes: "5" followed by a non-digit gives 5 * 60 = "300".
        String data = mCurrentText.substring(0, 2);
        try {
            int parseInt = Integer.parseInt(data);
            return data;
        } catch (NumberFormatException e) {
            Log.e("yzy", "getSelectTime: " + e);
            return Integer.parseInt(mCurrentText.substring(0, 1)) * 60 + "";
        }

    }

    /**
     * 指令重新发送
     *
     * @param position
     */
    public void onFailClick(final int position) {
        // Resends for the tapped entry, returning if the command values have not arrived. The
        // entry shows status -1 while sending, and the URL carries the command value currently
        // chosen in mTimeValues.
        if (mTimeValues == null) {
            return;
        }
        mIsSendSound = true;
        final MessageEntity vEntity = mTotalMessage.get(position);
        vEntity.setStatus(-1);
        vEntity.setNotes(mLanguageUtil.getString("record_command_sending_wait"));
        mAdapter.setData(mTotalMessage);
        Map<String, String> map = new HashMap();
        map.put("url", Constant.API_HOST + "api?method=sendCustomInstruct&imei=" + mImei + "&instruct=" + mTimeValues[mCurrentIndex]);
        LogUtil.e("====url===", Constant.API_HOST + "api?method=sendCustomInstruct&imei=" + mImei + "&instruct=" + mTimeValues[mCurrentIndex]);
        request(map, vEntity);

    }

    /**
     * 网络请求
     *
     * @param map
     */
    private void request(Map<String, String> map, final MessageEntity vEntity) {
        // Sends the URL in map through ConnectServiceImpl.DynamicUrl. tNext parses the reply into
        // a PackageModel with Gson: code 0 marks the entry sent and 10009 waiting, both updating
        // its database row; other codes mark it failed in memory only. reload repeats the request
        // with the parameters it receives, for the same entry.
        ConnectServiceImpl.DynamicUrl(map, new TObserver(map) {
            @Override
            public void tNext(String s) {
                mIsSendSound = false;
                LogUtil.e(s);
                PackageModel rep = new Gson().fromJson(s, new TypeToken<PackageModel>() {
                }.getType());
                if (rep.code == 0) {
                    vEntity.setStatus(0);

                    vEntity.setNotes(getString(R.string.record_send_successful));
                    //写入数据库
                    MessageCenterDao.getInstance(DeviceRecordActivity.this).update(vEntity);
                } else if (rep.code == 10009) {
                    vEntity.setStatus(1);
                    vEntity.setNotes(mLanguageUtil.getString("record_sending_wait"));
                    MessageCenterDao.getInstance(DeviceRecordActivity.this).update(vEntity);
                } else {
                    showToast(RetCode.getCodeMsg(MainApplication.getInstance(), rep.code));
                    vEntity.setStatus(1);
                    vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
                }
                mAdapter.setData(mTotalMessage);
            }

            @Override
            public void reload(Map<String, String> params) {
                request(params, vEntity);
            }

            @Override
            public void onError(Throwable e) {
                mIsSendSound = false;
                vEntity.setStatus(1);
                vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
                mAdapter.setData(mTotalMessage);
                mAdapter.notifyDataSetChanged();
                e.printStackTrace();
            }
        });
    }

    /**
     * 开始播放动画
     */
    public void startAnim() {
        // Marks the playing entry as playing and shows its share icon; does nothing while no
        // record has been chosen.
        if (currentPlaying != -1) {
            mTotalMessage.get(currentPlaying).setPlaying(true);
            mTotalMessage.get(currentPlaying).isShowShareIcon = true;
            mAdapter.setData(mTotalMessage);
        }
    }

    /**
     * 停止播放动画
     */
    public void stopAnim() {
        // currentPlaying can point past the end after entries were deleted or the list reloaded;
        // the IndexOutOfBoundsException is then caught and every entry is reset instead.
        if (this.currentPlaying != -1) {
            try {
                mTotalMessage.get(currentPlaying).setPlaying(false);
                mTotalMessage.get(currentPlaying).isShowShareIcon = false;
            } catch (IndexOutOfBoundsException e) {
                for (MessageEntity entity : mTotalMessage) {
                    entity.setPlaying(false);
                    entity.isShowShareIcon = false;
                }
            }
            mAdapter.setData(mTotalMessage);
        }
    }

    public void onVoiceClick(DeviceRecordAdapter.ViewHoder holder, List<MessageEntity> list, int position) {
        startVideo(holder, list, position);
    }

    /**
     * 分享
     *
     * @param holder
     * @param list
     * @param position
     */
    public void onShareIconClick(DeviceRecordAdapter.ViewHoder holder, List<MessageEntity> list, int position) {
        try {
            MessageEntity entity = list.get(position);
            Des des = new Des("DES_KEY_PLACEHOLDER");
            // The fileInfo parameter is the record id encrypted with Des.
            String downloadUrl = Constant.API_HOST + "api/interface?ver=2&method=getFileResponseNew&fileInfo=" + des.encrypt(entity.getId() + "");
            String title = mLanguageUtil.getString("my_record");
            String description = mLanguageUtil.getString("point_me_my_record");
            // When the running package name equals one fixed value, the link goes to the system
            // chooser as plain text; otherwise ShareHelper opens its share window. Any exception
            // is only printed.
            if ("com.fennovel.tailing.qbhcgps".equals(getPackageName())) {
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                share_intent.setType("text/plain");//设置分享内容的类型
                share_intent.putExtra(Intent.EXTRA_SUBJECT, "点击查看我的录音");//添加分享内容标题
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share_intent.putExtra(Intent.EXTRA_TEXT, downloadUrl);//添加分享内容
                //创建分享的Dialog
                share_intent = Intent.createChooser(share_intent, "我的录音");
                startActivity(share_intent);
            }else{
                mShareHelper.openShareWindow(downloadUrl, title, description);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSystemShare() {
    }

    private void startVideo(DeviceRecordAdapter.ViewHoder holder, List<MessageEntity> list, int position) {
        this.mViewHoder = holder;
        mFilePath = mTotalMessage.get(position).getDownloadRUL();
        mFileName = mTotalMessage.get(position).getFname();
        // Tapping the record already loaded toggles it: a playing record is paused and rewound to
        // 0, a stopped one restarts.
        if (currentPlaying == position && null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                stopAnim();
            } else {
                startAnim();
                mediaPlayer.start();
            }
            return;
        }

        // Any other tap ends the previous row's download animation and releases the previous
        // player before loading the new record.
        if (mLoadSource != null) {
            mLoadSource.stopDownloadAnim();
        }
        if (null != mediaPlayer) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mediaPlayer.release();
            mediaPlayer = null;
            stopAnim();
        }
        mViewHoder.getVoice().setCompoundDrawables(null, null, null, null);
        mViewHoder.getLoadSound().setVisibility(View.VISIBLE);
        // The new player must be assigned before LoadSource is built, because LoadSource captures
        // mediaPlayer at construction and preSound compares that captured player with the current
        // one to drop stale loads.
        mediaPlayer = new MediaPlayer();
        mLoadSource = new LoadSource(mViewHoder);
        new Thread(mLoadSource).start();
        // Set only after the load starts; the toggle check at the top compares against it on the
        // next tap.
        currentPlaying = position;
    }

    private int mPosition;
    /**
     * Created on the main thread, so message 101 sent from the load and download threads runs
     * there. 101 means the record could not be loaded: it hides the current row's spinner and
     * restores its voice icon.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                mViewHoder.getLoadSound().setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.drawable.device_record_voice_anim);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mViewHoder.getVoice().setCompoundDrawables(drawable, null, null, null);
            }
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the file name, URL and playback position survive recreation; the player does not.
        mFileName = savedInstanceState.getString("filename");
        mFilePath = savedInstanceState.getString("filepath");
        mPosition = savedInstanceState.getInt("position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("filename", mFileName);
        outState.putString("filepath", mFilePath);
        outState.putInt("position", mPosition);

        super.onSaveInstanceState(outState);
    }

    /**
     * Prepares a loaded record on the main thread, and only while its player is still the current
     * one: a record tapped since has its own player and load.
     */
    private void preSound(final MediaPlayer player, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null && player == mediaPlayer) {
                    mPath = path;
                    preSound();
                }
            }
        });
    }

    /**
     * 语音预加载
     */
    private void preSound() {
        try {
            // Sets mPath as the source and prepares without blocking; the prepared listener below
            // starts playback.
            mediaPlayer.setDataSource(mPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the spinner, restores the voice icon and calls playVoid, which starts the
                // player since a freshly prepared one is not playing.
                mViewHoder.getLoadSound().setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                Drawable drawable = getResources().getDrawable(R.drawable.device_record_voice_anim);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mViewHoder.getVoice().setCompoundDrawables(drawable, null, null, null);
                playVoid();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Acts only on completions after some playback. If the finished entry allows it,
                // autoplay moves to the next later entry not yet played, reusing that entry's
                // stored row holder; otherwise playback ends here.
                if (mp.getCurrentPosition() > 0) {
                    stopAnim();
                    if (!((MessageEntity) mAdapter.getItem(currentPlaying)).isPlayNext()) {
                        return;
                    }
                    for (int i = currentPlaying + 1; i < mTotalMessage.size(); i++) {
                        if (!((MessageEntity) mAdapter.getItem(i)).hasPlayed()) {
                            startVideo(((MessageEntity) mAdapter.getList().get(i)).getHolder(), mAdapter.getList(), i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 开始播放
     */
    public void playVoid() {
        try {
            // Toggles the current player: if it is playing, it is paused and rewound; otherwise it
            // starts along with the animation. Exceptions are only printed.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                stopAnim();
            } else {
                startAnim();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择状态处理
     *
     * @param isChecked
     * @param position
     */
    public void onCheckboxClick(CheckBox isChecked, int position) {
        // Stores the checkbox state on the entry so delete and deleteMethod can find checked
        // items.
        mTotalMessage.get(position).setChecked(isChecked.isChecked());
        mAdapter.setData(mTotalMessage);
    }

    /**
     * 录音加载
     */
    class LoadSource implements Runnable {
        private DeviceRecordAdapter.ViewHoder vHoder;
        // The player startVideo made for this record, just before this load.
        private final MediaPlayer player = mediaPlayer;

        public LoadSource(DeviceRecordAdapter.ViewHoder vHoder) {
            this.vHoder = vHoder;
        }

        /**
         * Called when another record is tapped: clears this row's spinner and restores its voice
         * icon.
         */
        public void stopDownloadAnim() {
            vHoder.getLoadSound().setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.device_record_voice_anim);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            vHoder.getVoice().setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        public void run() {
            // Reads the shared file name set by startVideo and writes the cache path into the
            // shared mPath.
            String name = mFileName;
            mPath = getExternalCacheDir() + C.FILE_PATH + name;
            // A name that resolves outside the record cache directory is not loaded; message 101
            // resets the row.
            if (!isInRecordDir(mPath)) {
                Message msg = new Message();
                msg.what = 101;
                mHandler.sendMessage(msg);
                return;
            }
            // A missing file is downloaded on a further thread, and a cached file is played
            // directly; both routes pass on the captured player.
            if (!new File(mPath).exists()) {
                DownLoadFileThreadTask tasl = new DownLoadFileThreadTask(mFilePath, mPath, player);
                new Thread(tasl).start();
            } else {
                preSound(player, mPath);
            }
        }
    }

    /**
     * 新建下载录音的线程
     */
    private class DownLoadFileThreadTask implements Runnable {
        /**
         * path is the remote URL and filepath the local cache file.
         */
        private String path, filepath;
        private MediaPlayer player;

        public DownLoadFileThreadTask(String path, String filepath, MediaPlayer player) {
            this.path = path;
            this.filepath = filepath;
            this.player = player;
        }

        public void run() {
            // A null file or any exception sends message 101; only a written file goes on to
            // preSound.
            try {
                File file = getFile(path, filepath);
                if (file != null) {
                    preSound(player, filepath);
                } else {
                    Message msg = new Message();
                    msg.what = 101;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 101;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    public File getFile(String url, String localPath) throws IOException {
        // Creates the cache directory with mkdir, which makes only the last level, and refuses a
        // target outside it.
        File file = new File(getExternalCacheDir() + C.FILE_PATH);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        if (!isInRecordDir(localPath)) {
            return null;
        }
        URL netUrl = new URL(url);
        Log.e("yzy", "下载语音: " + url);
        // 打开连接
        HttpURLConnection conn = (HttpURLConnection) netUrl.openConnection();
        conn.setRequestMethod("GET");
        // 请求超时为5s
        conn.setConnectTimeout(5 * 1000);
        // Only an HTTP 200 reply with a positive Content-Length is saved; an unknown length (-1),
        // another status or an empty body returns null. The body is copied in 1024-byte chunks and
        // the written file returned. The connect timeout is 5 seconds.
        if (conn.getResponseCode() == 200) {
            int length = conn.getContentLength();
            if (length <= 0) {
                return null;
            }
            InputStream is = conn.getInputStream();
            File files = new File(localPath);
            FileOutputStream fs = new FileOutputStream(files);// 创建文件

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fs.write(buffer, 0, len);
            }
            fs.flush();
            fs.close();
            is.close();
            return files;
        }
        return null;
    }

    @Override
    protected void onPause() {
        // Saves the playback position in milliseconds and pauses, only while playing; onResume
        // restarts from that position.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                stopAnim();
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mediaPlayer != null) {

            // Resumes only when a position above 0 was saved; it is cleared after use so a later
            // resume does not seek again.
            if (mPosition > 0 && mFilePath != null) {
                try {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(mPosition);
                    mPosition = 0;
                    startAnim();
                } catch (Exception e) {
                    Log.e("lun", e.toString());
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and unregisters from EventBus so no result event reaches a destroyed
        // activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Text assumed for the wheel's first item when the popup opens; getSelectTime reads it until
     * the wheel moves.
     */
    private static final String DEF_TIMES = "30秒";

    /**
     * 选择录制时间
     *
     * @param v
     */
    public void selectTime(View v) {
        // Builds the record time picker from the ';'-separated command names; it needs the config
        // reply to have arrived, and the send button only becomes visible then.
        View view = View.inflate(this, R.layout.device_record_time_pop, null);
        WheelView wheelView = (WheelView) view.findViewById(R.id.time_select_view);
        TextView complete = (TextView) view.findViewById(R.id.time_select_complete);
        TextView cancle = (TextView) view.findViewById(R.id.time_select_cancle);
        TextView tv_select_time = (TextView) view.findViewById(R.id.tv_select_time);
        cancle.setText(mLanguageUtil.getString("common_cancel_text"));
        complete.setText(mLanguageUtil.getString("common_complete"));
        tv_select_time.setText(mLanguageUtil.getString("select_time"));
        mSelectTimes = new ArrayList<>();
        String[] arr = mRecordTimesName.split(";");
        // A single command name is sent at once with index 0 and duration "0", without showing the
        // popup.
        if (arr.length == 1) {
            mCurrentIndex = 0;
            sendSoundComment("0");
            return;
        }
        for (String str : arr) {
            mSelectTimes.add(str);
        }
        mCurrentText = DEF_TIMES;
        mCurrentIndex = 0;
        mTimeAdapter = new SelectRecordTimeAdapter(this, mSelectTimes, 0, maxSize, minSize);
        // Cyclic wheel showing five items; each scroll end and each change updates the chosen
        // index and text and enlarges the selected label.
        wheelView.setShadowItems(1.5f);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(true);
        wheelView.setViewAdapter(mTimeAdapter);
        wheelView.setCurrentItem(0);
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mCurrentIndex = wheel.getCurrentItem();
                mCurrentText = (String) mTimeAdapter.getItemText(mCurrentIndex);
                setTextviewSize(mCurrentText, mTimeAdapter);
            }
        });
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mCurrentIndex = wheel.getCurrentItem();
                mCurrentText = (String) mTimeAdapter.getItemText(mCurrentIndex);
                setTextviewSize(mCurrentText, mTimeAdapter);
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup close it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(8947848));
        mPopupWindow.showAtLocation(mRefreshListView, Gravity.BOTTOM, 0, 0);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
                //发送语音注解
                if (!mIsSendSound) {
                    if (TURN_ON_LONG_RECORD.equals(mCurrentText)) {
                        //录音常开
                        changeLongRecordFlag("ON");
                    } else if (TURN_OFF_LONG_RECORD.equals(mCurrentText)) {
                        //关闭录音常开
                        changeLongRecordFlag("OFF");
                    } else {
                        sendSoundComment(getSelectTime());
                    }

                } else {
                    showToast(mLanguageUtil.getString("record_command_sending"));
                }
            }
        });

    }

    /**
     * 设置视图大小
     *
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, SelectRecordTimeAdapter adapter) {
        // Compares each wheel label with the chosen text after removing the adapter's type suffix
        // from the label; the match is drawn at maxSize (24), every other label at minSize (18).
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText.replace(adapter.getType(), ""))) {
                textvew.setTextSize(maxSize);
            } else {
                textvew.setTextSize(minSize);
            }
        }
    }



    /**
     * ShareHelper's confirm callback and the ShareSDK platform callbacks below are left empty, so
     * share results are ignored.
     */
    @Override
    public void onConfirmShare() {
    }



    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }
}
