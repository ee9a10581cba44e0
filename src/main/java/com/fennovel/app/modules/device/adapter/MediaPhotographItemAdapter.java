/*
 * Shows photos and videos in a four-column grid and tracks download state for the video cells.
 * setData builds a map from download-task id to each video entity whose task status is not 2.
 * bindDataToView points a map entry's proView at that cell's progress view, so broadcasts received
 * by UpdateHandler can refresh either the whole grid or just that one view. Clicking a video cell
 * starts or pauses its download, or opens the details screen once the file is on disk. An EventBus
 * event tagged "key" removes matching items along with their tasks and files, and dimss(true)
 * detaches the receiver, drops the map and leaves EventBus.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.MediaPhotographActivity;
import com.fennovel.app.modules.device.MediaVideoDetailsActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CommonDialog;
import com.fennovel.app.views.DownloadProgressView;
import com.mtlun.tdownload.entitys.Dtask;
import com.lanreto.frame.T;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaPhotographItemAdapter extends BaseViewHolderAdapter<UserFileEntity, MediaPhotographItemAdapter.PhotographItemHolder> {


    /**
     * Cell side is the screen width minus three 2dp gaps, split four ways: on a 1080px screen
     * where 2dp is 6px, (1080 - 18) / 4 = 265 after integer division. The receiver is registered
     * here only when register is true; setRegister can attach it later.
     */
    public MediaPhotographItemAdapter(Context context, String action, boolean register) {
        super(context, null);
        this.mRegister = register;
        this.mAction = action;
        int width = (Functions.getScreenWidth(context) - Functions.dip2px(context, 2) * 3) / 4;
        layoutParams = new AbsListView.LayoutParams(width, width);
        if (mRegister) {
            registerReceiver();
        }
        T.http().downloadManager();
    }

    /**
     * Returns the map field itself, so callers share the same entries the adapter updates.
     */
    public HashMap<String, UserFileEntity> getEntitys() {
        return mEntitys;
    }

    @Override
    public void setData(List<UserFileEntity> datas) {
        if (mEntitys == null) {
            mEntitys = new HashMap<>();
        } else {
            mEntitys.clear();
        }
        for (UserFileEntity entity : datas) {
            if (entity.getFileType().equals("VIDEO") && entity.getTask() != null && entity.getTask().getStatus() != 2) {
                mEntitys.put(entity.getTask().getId(), entity);
            }
        }
        super.setData(datas);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver;
    /**
     * Handles the four actions added in registerReceiver. A broadcast whose "action" extra differs
     * from mAction is dropped, so adapters built with different actions can listen to the same
     * broadcasts side by side.
     */
    class UpdateHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("action").equals(mAction)) {
                switch (intent.getAction()) {
                    case "update_all":
                        updateStatus();
                        break;
                    case "update_singel":
                        Dtask task = intent.getExtras().getParcelable("item");
                        String totalSize = intent.getExtras().getString("totalSize");
                        String downloadedSize = intent.getExtras().getString("downloadedSize");
                        int progress = intent.getExtras().getInt("progress");
                        // Only the parcelled task is used; a broadcast without it changes nothing.
                        if (task != null) {
                            updateSingle(task);
                        }
                        break;
                    case "task_exists":
                        ToastUtil.showToast(context, "视频正在下载");
                        break;
                    case "add_task_fail":
                        LogUtil.e("任务添加失败");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The receiver is kept in a field so setRegister and dimss can unregister it; setRegister
     * calls this only when that field is null.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_all");
        filter.addAction("update_singel");
        filter.addAction("task_exists");
        filter.addAction("add_task_fail");
        receiver = new UpdateHandler();
        mCtx.registerReceiver(receiver, filter);
    }


    /**
     * Both paths check receiver first, so passing true twice registers once, and passing false
     * when nothing is registered does nothing.
     */
    public void setRegister(boolean register) {
        if (register) {
            if (receiver == null) {
                registerReceiver();
            }
        } else {
            if (receiver != null) {
                mCtx.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * With finish false nothing changes. With finish true the receiver and map are released and
     * the adapter leaves the default EventBus; setData has to run again before video cells bind,
     * because binding reads the map.
     */
    public void dimss(boolean finish) {


        // This loop is skipped when no data was set yet or the map was cleared to null by an
        // earlier finishing call.
        if (mEntitys != null)
        for (Map.Entry<String, UserFileEntity> en : mEntitys.entrySet()) {
            Dtask task = en.getValue().getTask();

        }
        if (finish && receiver != null) {
            mCtx.unregisterReceiver(receiver);
            receiver = null;
        }
        if (finish) {
            if (mEntitys != null) {
                mEntitys.clear();
                mEntitys = null;
            }
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View createItemView(LayoutInflater mInflater, int position) {
        // Each cell gets the square layout params computed in the constructor.
        View view = mInflater.inflate(R.layout.frame_photograph_item_layout, null);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public PhotographItemHolder createAndBindViewHolder(View view, int position) {
        PhotographItemHolder holder = new PhotographItemHolder();
        holder.iv = (ImageView) view.findViewById(R.id.frame_iv);
        holder.gaojingIv = (ImageView) view.findViewById(R.id.frame_iv_gaojing);
        holder.dpv = (DownloadProgressView) view.findViewById(R.id.frame_dpv);
        holder.mCheckedTextView = (AppCompatCheckedTextView) view.findViewById(R.id.item_pick);
        return holder;
    }

    @Override
    public void bindDataToView(final PhotographItemHolder holder, final UserFileEntity entity, final int position) {
        // The thumbnail comes from IMG_HOST plus the shrink key, loaded at 100x100 with
        // placeholder and error images.
        Glide.with(mCtx).load(Constant.IMG_HOST + entity.getShrinkKey()).crossFade().override(100, 100).error(R.drawable.frame_load_error_image).placeholder(R.drawable.frame_default_load_image).into(holder.iv);
        if (entity.getFileType().equals("VIDEO")) {

            if ("4".equals(entity.getRecordType())) {
                if (holder.gaojingIv.getVisibility() != View.VISIBLE) {

                    holder.gaojingIv.setVisibility(View.VISIBLE);
                }
            } else {

                if (holder.gaojingIv.getVisibility() != View.GONE) {
                    holder.gaojingIv.setVisibility(View.GONE);
                }
            }

            holder.dpv.setVisibility(View.VISIBLE);
            holder.dpv.setmMax(100);

            // The file is resolved once per bind and captured by the click listener, which checks
            // exists() again at click time.
            final File file = new File(C.MEDIA_PATH + entity.getFname());
            if (!file.exists()) {
                if (entity.getTask() != null) {
                    // Status picks the progress view's look. 1 shows state 2 with progress; 2
                    // shows state 0 and detaches proView; 0 and 3 show state 3 with progress; any
                    // other status leaves progress and state untouched. Attaching proView is what
                    // lets updateSingle redraw this cell directly.
                    switch (entity.getTask().getStatus()) {
                        case 1:
                            holder.dpv.setmProgress((int) entity.getTask().getProgress());
                            holder.dpv.setmState(2);
                            if (mEntitys.get(entity.getTask().getId()) != null) {
                                mEntitys.get(entity.getTask().getId()).proView = holder.dpv;
                            }
                            break;
                        case 2:
                            holder.dpv.setmProgress(0);
                            holder.dpv.setmState(0);
                            if (mEntitys.get(entity.getTask().getId()) != null) {
                                mEntitys.get(entity.getTask().getId()).proView = null;
                            }
                            break;
                        case 0:
                        case 3:
                            holder.dpv.setmProgress((int) entity.getTask().getProgress());
                            holder.dpv.setmState(3);
                            if (mEntitys.get(entity.getTask().getId()) != null) {
                                mEntitys.get(entity.getTask().getId()).proView = holder.dpv;
                            }
                            break;
                    }
                } else {
                    // With no task, only state 3 is set; the lookup below needs a task, so nothing
                    // is attached.
                    holder.dpv.setmState(3);
                    if (entity.getTask() != null && mEntitys.get(entity.getTask().getId()) != null) {
                        mEntitys.get(entity.getTask().getId()).proView = holder.dpv;
                    }
                }

            } else {
                // A downloaded video may have no task; the map entry is only touched when one exists.
                holder.dpv.setmProgress(0);
                holder.dpv.setmState(0);
                if (entity.getTask() != null && mEntitys.get(entity.getTask().getId()) != null) {
                    mEntitys.get(entity.getTask().getId()).proView = null;
                }
            }
            holder.dpv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statuses 0 and 3 start the download at once if mobile-data downloads were
                    // already accepted or isWifi returns true; otherwise the dialog asks first.
                    // Status 1 pauses. Status 2 and a missing task (-1) do nothing.
                    if (!file.exists()) {
                        int status = entity.getTask() != null ? entity.getTask().getStatus() : -1;
                        switch (status) {
                            case 0:
                            case 3:
                                if (MediaPhotographAdapter.mNetDownloadEnabled || isWifi(holder.mCheckedTextView.getContext())) {
                                    holder.dpv.setmState(2);
                                    T.http().downloadManager().start(entity.getTask());
                                    return;
                                }
                                showDownloadDialog(entity, holder);
                                break;

                            case 1:
                                holder.dpv.setmState(3);
                                T.http().downloadManager().pause(entity.getTask());
                                break;
                        }
                    } else {
                        // The list is cast for putParcelableArrayListExtra, so getList() has to
                        // return an ArrayList here; the details screen also gets this position and
                        // the adapter's action.
                        Intent intent = new Intent(mCtx, MediaVideoDetailsActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("action", mAction);
                        intent.putParcelableArrayListExtra("userFileDatas", (ArrayList<UserFileEntity>) getList());
                        mCtx.startActivity(intent);
                    }
                }
            });
        } else if ("PIC".equals(entity.getFileType())) {
            holder.dpv.setVisibility(View.GONE);

            if ("4".equals(entity.getRecordType())) {
                if (holder.gaojingIv.getVisibility() != View.VISIBLE) {

                    holder.gaojingIv.setVisibility(View.VISIBLE);
                }
            } else {

                if (holder.gaojingIv.getVisibility() != View.GONE) {
                    holder.gaojingIv.setVisibility(View.GONE);
                }
            }
        }
        //设置视频删除标志
        if (isShowItemMark) {
            // Mark mode runs after the type branches, so it hides the progress view even on video
            // cells. The check state is read from MediaPhotographActivity's marks only when the
            // context is that activity; otherwise the previous check state stays.
            holder.mCheckedTextView.setVisibility(View.VISIBLE);
            holder.dpv.setVisibility(View.GONE);
            if (mCtx instanceof MediaPhotographActivity) {
                if (((MediaPhotographActivity) mCtx).getItemMarks().contains(entity)) {
                    holder.mCheckedTextView.setChecked(true);
                } else {
                    holder.mCheckedTextView.setChecked(false);
                }
            }
        } else {
            holder.mCheckedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Confirming sets the shared MediaPhotographAdapter.mNetDownloadEnabled flag, so later clicks
     * that read it start downloads without asking. Cancel leaves everything as it is.
     */
    private void showDownloadDialog(final UserFileEntity entity, final PhotographItemHolder holder) {
        CommonDialog dialog = new CommonDialog(holder.mCheckedTextView.getContext()).createDialog();
        dialog.setTextTitle("您处于数据网络中,继续操作将耗费您的流量").setTextOk("继续").setTextCancel("取消").setOnDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                MediaPhotographAdapter.mNetDownloadEnabled = true;
                holder.dpv.setmState(2);
                T.http().downloadManager().start(entity.getTask());
            }

            @Override
            public void onNegativeButtonClick() {

            }
        }).showDialog();
    }



    /**
     * 删除视频对应正在下载和下载完成 的任务以及文件
     */
    public void onEventMainThread(EventBusModel msg) {
        // Every list item whose key equals the event payload is removed through the iterator,
        // which avoids a ConcurrentModificationException. For an item with a task, status 2
        // deletes the file at filepath/filename and any other status deletes the cache file; the
        // task then leaves the download manager and the map. The grid refreshes once, after the
        // scan.
        if (msg.tag.equals("key")) {
            String key = (String) msg.event;
            Iterator<UserFileEntity> it = getList().iterator();
            while (it.hasNext()) {
                UserFileEntity entity = it.next();
                if (entity.getKey().equals(key)) {
                    it.remove();
                    if (entity.getTask() != null) {
                        if (entity.getTask().getStatus() == 2) {
                            File f = new File(entity.getTask().getFilepath() + File.separator + entity.getTask().getFilename());
                            if (f.exists()) {
                                f.delete();
                            }
                        } else {
                            File tempFile = new File(entity.getTask().getCachepath());
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                        }
                        T.http().downloadManager().remove(entity.getTask());
                        if (mEntitys.get(entity.getTask().getId()) != null) {
                            mEntitys.remove(entity.getTask().getId());
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces each mapped entity's task with the download manager's current copy, looked up by
     * id, and drops entries whose fresh status is 2 through the iterator. Ids the manager no
     * longer knows keep their old task. This runs only from the receiver, which dimss(true)
     * unregisters in the same call that nulls the map.
     */
    private void updateStatus() {

        LogUtil.e("更新列表");
        long st = System.currentTimeMillis();

        Iterator<Map.Entry<String, UserFileEntity>> it = mEntitys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UserFileEntity> entry = it.next();
            Dtask t = T.http().downloadManager().getTaskById(entry.getValue().getTask().getId());
            if (t != null) {
                entry.getValue().setTask(t);
                if (entry.getValue().getTask().getStatus() == 2) {
                    it.remove();
                }
            }
        }
        long et = System.currentTimeMillis() - st;
        LogUtil.e("pho", "[List]" + et + "ms");
        notifyDataSetChanged();

    }

    /**
     * Redraws only the cell bound to the broadcast task's id. It skips items with no entry, no
     * task, a different id or no attached progress view. The state is chosen from the task the
     * entity held before this broadcast, and the incoming task is stored last.
     */
    private void updateSingle(Dtask task) {
        UserFileEntity entity = mEntitys.get(task.getId());

        if (entity == null || entity.getTask() == null || !entity.getTask().getId().equals(task.getId())
                || entity.proView == null)
            return;

        entity.proView.setmProgress((int) task.getProgress());
        int status = entity.getTask().getStatus();
        switch (status) {
            case 1:
                entity.proView.setmProgress((int) entity.getTask().getProgress());
                entity.proView.setmState(2);
                break;
            case 0:
                entity.proView.setmProgress((int) entity.getTask().getProgress());
                entity.proView.setmState(3);
                break;
            case 2:
                entity.proView.setmProgress(0);
                entity.proView.setmState(0);
                break;
            case 3:
                entity.proView.setmProgress((int) entity.getTask().getProgress());
                entity.proView.setmState(3);
                break;
        }

        entity.setTask(task);
    }


    /**
     * 检测网络类型，无网络信息或网络不可用时也返回true
     */
    public static boolean isWifi(Context context) {
        // An available mobile network returns false, which is the case where a click asks before
        // downloading unless mobile downloads were already accepted.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() ? mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? true : false : true : true;
    }

    /**
     * Keyed by download task id, with the same entity objects that were passed to setData, so
     * setTask and proView changes made here show in the list's items.
     */
    private HashMap<String, UserFileEntity> mEntitys;
    private boolean mRegister = false;
    /**
     * Set from outside and takes effect on the next bind.
     */
    public boolean isShowItemMark = false;
    private String mAction;
    /**
     * Square cell size, fixed at construction from the screen width.
     */
    private final AbsListView.LayoutParams layoutParams;

    /**
     * Holds the views found in createAndBindViewHolder: the thumbnail, the gaojingIv badge, the
     * download progress view and the mark check box.
     */
    public class PhotographItemHolder {
        public ImageView iv;
        public ImageView gaojingIv;
        public DownloadProgressView dpv;
        public AppCompatCheckedTextView mCheckedTextView;
    }

}
