/*
 * Shows a device's photos and videos as day groups, pages them from the server, sends remote photo
 * or video commands and deletes marked files. Loading runs through PageHelper: reset and nextPage
 * call back onNextPage, which sends GetDeviceFileList. onEventMainThread parses the reply and
 * attaches download tasks to the videos. It then replaces the data on page 1 or appends it on
 * later pages, and reports the day count to PageHelper. Marks live in mItemMarks, which the
 * adapters share through getItemMarks. A delete copies the marks into mDeleting and sends one
 * request per reply until the queue is empty.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.MediaPhotographAdapter;
import com.fennovel.app.modules.device.adapter.MediaPhotographItemAdapter;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanreto.frame.T;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import com.mtlun.tdownload.Enum.TaskMode;
import com.mtlun.tdownload.entitys.Dtask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Photos and videos a device took, grouped by day (GetDeviceFileList, paged), with remote
 * photo/video commands ("photoFlag", "videoFlag"; "cameraFlag" allows choosing the camera).
 * A long press marks files; marked files are deleted one by one.
 */
@ContentView(R.layout.media_photograph_activity)
public class MediaPhotographActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener,
        MediaPhotographAdapter.OnAllDayPickedListener {
    private static final int REQUEST_PICK = 36;
    /**
     * Skips every field whose declared type is a View, so a view held on a file entity is never
     * read from or written to JSON.
     */
    private static final Gson FILES_GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return View.class.isAssignableFrom(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.media_take_bar)
    View mTakeBar;
    @ViewInject(R.id.media_delete_bar)
    View mDeleteBar;
    /**
     * A LinkedHashSet keeps each file marked at most once and in tap order, and the delete queue
     * is built in that order.
     */
    private final Set<UserFileEntity> mItemMarks = new LinkedHashSet<>();
    /**
     * Files still to delete. Its head is the file whose reply is awaited, and an empty queue means
     * no delete is running.
     */
    private final List<UserFileEntity> mDeleting = new ArrayList<>();
    private final PageHelper mPageHelper = new PageHelper();
    private MediaPhotographAdapter mAdapter;
    private String mImei;
    /**
     * Forwarded to the picker as canSwitchCamera.
     */
    private boolean mCameraFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mCameraFlag = getIntent().getBooleanExtra("cameraFlag", false);
        // Each command button shows only when the caller sets its flag; both default to hidden.
        findViewById(R.id.media_take_photo).setVisibility(getIntent().getBooleanExtra("photoFlag", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.media_take_video).setVisibility(getIntent().getBooleanExtra("videoFlag", false) ? View.VISIBLE : View.GONE);
        mAdapter = new MediaPhotographAdapter(this);
        // The activity serves both as the item-click listener of the day grids and as the listener
        // for whole-day picks and mark-mode requests.
        mAdapter.setOnItemOperationListener(this, this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH lets a pull-down reload from page 1 and a pull-up fetch the next page.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mPageHelper.setOnPageHelperListener(this);
        // The first load reuses the retry path: it shows the loading view, resets to page 1 and
        // requests it.
        onNetworkRetryEvent();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("activity_remote_control_shipingpaizhao"));
    }

    /**
     * The files marked for deletion; the adapters read and fill it.
     */
    public Set<UserFileEntity> getItemMarks() {
        return mItemMarks;
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // The reply is handled in onEventMainThread under the caller
        // MediaPhotographActivity.onNextPage.
        mSProxy.Method("GetDeviceFileList", mImei, pageIdx + "", pageSize + "");
    }

    @Override
    public void onNetworkRetryEvent() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A header pull reloads from page 1. A footer pull asks for more only while PageHelper
        // reports another page. Otherwise the spinner is ended here, because no request will end
        // it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (mPageHelper.hasNextPage()) {
            mPageHelper.nextPage();
        } else {
            showToast(mLanguageUtil.getString("data_nomore"));
            mRefreshView.onRefreshComplete();
        }
    }

    @OnClick({R.id.media_take_photo, R.id.media_take_video, R.id.media_delete, R.id.media_delete_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_take_photo:
            case R.id.media_take_video:
                boolean photo = v.getId() == R.id.media_take_photo;
                Intent intent = new Intent(this, MediaVideoTimePickerActivity.class);
                intent.putExtra("isphoto", photo);
                intent.putExtra("canSwitchCamera", mCameraFlag);
                intent.putExtra(C.key.PICKTYPE, photo ? C.key.TYPE_PHOTOGRAPH : C.key.TYPE_VIDEOTAPE);
                startActivityForResult(intent, REQUEST_PICK);
                break;
            case R.id.media_delete:
                // With nothing marked, the user gets a hint and the screen stays in mark mode.
                if (mItemMarks.isEmpty()) {
                    showToast(mLanguageUtil.getString("common_filtrate_selecte_hint"));
                    return;
                }
                mDeleting.clear();
                // The marks are copied so that the delete loop can pop from mDeleting while
                // mItemMarks still holds what the adapters draw.
                mDeleting.addAll(mItemMarks);
                showProgressDialog("删除中~");
                deleteNext();
                break;
            case R.id.media_delete_cancel:
                leaveMarkMode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        String camera = data.getStringExtra(C.key.MIRROR_CAMERA_TYPE);
        // A missing camera choice defaults to "out".
        camera = camera == null ? "out" : camera;
        // A video with camera "out" and a returned time string "10" gives "VIDEO,out,10#". A photo
        // gives "PICTURE,out#". A missing pick type counts as a photo.
        String command = data.getIntExtra(C.key.PICKTYPE, C.key.TYPE_PHOTOGRAPH) == C.key.TYPE_VIDEOTAPE
                ? "VIDEO," + camera + "," + data.getStringExtra(C.key.MIRROR_VIDEO_TIME) + "#"
                : "PICTURE," + camera + "#";
        sendCommand(command);
    }

    private void sendCommand(String command) {
        showProgressDialog(mLanguageUtil.getString("common_wait_text"));
        mSProxy.Method("send_Custom_Instruct", mImei, command);
    }

    /**
     * Sends a delete for the queue head only. onEventMainThread removes the head on success and
     * calls back here, so the deletes run strictly one after another. An empty queue closes the
     * dialog and leaves mark mode.
     */
    private void deleteNext() {
        if (mDeleting.isEmpty()) {
            closeProgressDialog();
            leaveMarkMode();
            return;
        }
        UserFileEntity entity = mDeleting.get(0);
        mSProxy.Method("delete_Device_FIle_By_FileId", entity.getDeviceId(), entity.getKey());
    }

    private void leaveMarkMode() {
        // Clears the marks, every day's select flags and the check boxes, then swaps the delete
        // bar back for the command bar.
        mItemMarks.clear();
        mAdapter.clearAllSelectFlag();
        mAdapter.isShowChildItemMark = false;
        mAdapter.notifyDataSetChanged();
        mDeleteBar.setVisibility(View.GONE);
        mTakeBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceFileDeleteRequired() {
        // Called when mark mode starts; the delete bar replaces the command bar.
        mDeleteBar.setVisibility(View.VISIBLE);
        mTakeBar.setVisibility(View.GONE);
    }

    @Override
    public void onAllDayPicked(boolean picked, MediaPhotographAdapter.PhotographHolder holder, MediaPhotographAdapter adapter) {
        // A whole-day pick adds or removes all of that day's files at once. A file that was
        // already marked on its own stays marked only once, because the marks form a set.
        holder.mPhotoVieoData.isAllSelected = picked;
        if (picked) {
            mItemMarks.addAll(holder.mPhotoVieoData.getDeviceFile());
        } else {
            mItemMarks.removeAll(holder.mPhotoVieoData.getDeviceFile());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each day grid carries its day holder as a tag, which gives the item adapter and the day
        // of the tapped file.
        MediaPhotographAdapter.PhotographHolder holder = (MediaPhotographAdapter.PhotographHolder) parent.getTag();
        MediaPhotographItemAdapter itemAdapter = holder.mAdapter;
        UserFileEntity entity = itemAdapter.getItem(position);
        if (mAdapter.isShowChildItemMark) {
            // In mark mode a tap toggles the file: remove returns false when the file was not
            // marked, and the file is then added.
            if (!mItemMarks.remove(entity)) {
                mItemMarks.add(entity);
            }
            itemAdapter.notifyDataSetChanged();
            return;
        }
        Intent intent = new Intent(this, MediaVideoDetailsActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("action", holder.mPhotoVieoData.getFileDate());
        // The viewer receives the whole day's file list, the tapped index, and the day as its
        // action.
        intent.putParcelableArrayListExtra("userFileDatas", new ArrayList<>(itemAdapter.getList()));
        startActivity(intent);
    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceFileList")) && "MediaPhotographActivity.onNextPage".equals(model.caller)) {
            mRefreshView.onRefreshComplete();
            PackageModel<List<PhotoVieoData>> result = parseFiles(model);
            // A failed or unparsable reply counts as zero days.
            List<PhotoVieoData> days = result.code == 0 && result.getData() != null
                    ? new ArrayList<>(result.getData()) : new ArrayList<PhotoVieoData>();
            attachTasks(days);
            int size = days.size();
            // Page 1 replaces the data and chooses between the empty view and the list. Later
            // pages append only non-empty results. pageDone is given the number of days in this
            // page.
            if (mPageHelper.getCurPageIdx() == 1) {
                mAdapter.setData(days);
                if (size == 0) {
                    mLoadingView.showNoResultData();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                }
            } else if (size > 0) {
                mAdapter.addData(days);
            }
            mPageHelper.pageDone(size);
        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceFileList")) && "MediaPhotographActivity.onNextPage".equals(model.caller)) {
            mRefreshView.onRefreshComplete();
            // A failure on a later page keeps the shown list; only a failure on the first page
            // switches to the error view.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
        // Delete replies count only while a delete is running; one that arrives after the queue
        // was emptied is dropped.
        if ("MediaPhotographActivity.deleteNext".equals(model.caller) && !mDeleting.isEmpty()) {
            // A success flag with code 0 advances the queue. A success with any other code, or a
            // failure, abandons the rest of the queue and leaves those files marked.
            if (model.flag.equals(C.message.getSuccessFlag("delete_Device_FIle_By_FileId")) && model.getCode() == 0) {
                UserFileEntity entity = mDeleting.remove(0);
                mItemMarks.remove(entity);
                // The day list drops the file on this event.
                EventBus.getDefault().post(new EventBusModel<>("entity", entity.getKey()));
                deleteNext();
            } else if (model.flag.equals(C.message.getSuccessFlag("delete_Device_FIle_By_FileId"))
                    || model.flag.equals(C.message.getFailureFlag("delete_Device_FIle_By_FileId"))) {
                mDeleting.clear();
                closeProgressDialog();
                showToast("删除失败");
            }
        }
        if ("MediaPhotographActivity.sendCommand".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
                closeProgressDialog();
                // Code 255 shows a fixed sent message; any other code is shown through RetCode.
                showToast(model.getCode() == 255 ? "指令发送成功" : RetCode.getCodeMsg(this, model.getCode()));
            } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        }
    }

    /**
     * The reply's days; a file's progress view (a View, filled on screen) is no JSON field.
     */
    private static PackageModel<List<PhotoVieoData>> parseFiles(EventBusModel model) {
        try {
            // Both a null result and a parse exception fall through to an envelope with code -1,
            // which the caller treats as no files.
            PackageModel<List<PhotoVieoData>> result = FILES_GSON.fromJson(model.json, ServiceApi.GetDeviceFileList);
            if (result != null) {
                return result;
            }
        } catch (RuntimeException ignored) {
            // not the envelope: no files
        }
        PackageModel<List<PhotoVieoData>> none = new PackageModel<>();
        none.code = -1;
        return none;
    }

    /**
     * Gives each video its download task (the one already made for its address and file, else a
     * new one), as the grid and the video page expect; the day is the task's action.
     */
    private void attachTasks(List<PhotoVieoData> days) {
        for (PhotoVieoData day : days) {
            for (UserFileEntity entity : day.getDeviceFile()) {
                // Only videos without a task get one, so loading the same page again does not
                // rebuild tasks.
                if ("VIDEO".equals(entity.getFileType()) && entity.getTask() == null) {
                    String url = Constant.IMG_HOST + entity.getKey();
                    // An existing task for the same URL, folder and file name is reused, so the
                    // same download is not created twice.
                    Dtask task = T.http().downloadManager().getTaskByUrlandFile(url, C.MEDIA_PATH, entity.getFname());
                    entity.setTask(task != null ? task : T.http().downloadManager().builder().setUrl(url)
                            .setCondition(TaskMode.Condition.ALL).setFilepath(C.MEDIA_PATH).setFilename(entity.getFname())
                            .setShowui(TaskMode.Action.TRUE).setTitle(entity.getFname()).setAction(day.getFileDate()).build());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mAdapter.dimss(true);
    }
}
