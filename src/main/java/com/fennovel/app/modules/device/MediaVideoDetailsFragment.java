/*
 * Shows one user video file inside MediaVideoDetailsActivity: a thumbnail with a download progress
 * control until the file exists under C.MEDIA_PATH, then playback through KSYVideoControlView.
 * onAttach reads the arguments built by newInstance and gives the entity a download task, reusing
 * one the manager already holds for the same URL, folder and name. A broadcast receiver keeps mDpv
 * in step with that task while it is registered, and a click on mDpv starts, pauses or plays
 * depending on the task status and whether the file exists. Saving copies the file into the app's
 * external DCIM folder on a worker thread and reports back through mHandler.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileUtils;
import com.fennovel.app.views.CommonDialog;
import com.fennovel.app.views.DownloadProgressView;
import com.fennovel.app.views.KSYVideoControlView;
import com.fennovel.app.views.NavigationView;
import com.ksyun.media.player.KSYTextureView;
import com.mtlun.tdownload.Enum.TaskMode;
import com.mtlun.tdownload.entitys.Dtask;
import com.lanreto.frame.T;

import java.io.File;

/**
 * Handles clicks on the player area and the save and share buttons itself; mDpv gets its own
 * anonymous listener in onViewCreated.
 */
public class MediaVideoDetailsFragment extends MediaBaseFragment implements View.OnClickListener{

    /**
     * Tag copied into a newly built task and compared against the "action" extra of every
     * broadcast, so the receiver only reacts to broadcasts carrying its task's tag.
     */
    private String mAction;
    private NavigationView mNv;
    private Activity mActivity;
    private UserFileEntity mEntity;
    private KSYTextureView mKSYTextureView;
    private FrameLayout mFlParent;
    private ImageView mImg;
    private String mTargetFileParentPath;
    private DownloadProgressView mDpv;
    /**
     * Read from the isPlay argument and consumed once in onViewCreated, where it is cleared and
     * written back to the arguments so a recreated view does not autoplay again; hiding the page
     * also clears it.
     */
    private boolean mIsPlayNow=false;
    /**
     * True while the page is hidden; the receiver then ignores update_singel broadcasts but still
     * handles update_all.
     */
    private boolean mIsStopUpdateProgress=false;
    /**
     * Non-null while registered: each unregister sets it back to null, and onViewCreated and the
     * mDpv click only register when it is null.
     */
    private BroadcastReceiver receiver;
    private KSYVideoControlView mKSYVideoControlView;
    /**
     * Result codes posted by saveFile's worker thread; both re-enable mSaveButton, which onClick
     * disables before starting the copy.
     */
    public final int ON_FILE_SAVE_COMPLETE= 0x96;
    public final int ON_FILE_SAVE_FAILED= 0x99;
    /**
     * Passed to deleteUserFile when deletion is confirmed; defaults to 1 when there are no
     * arguments.
     */
    private int mIndex;
    private View mToolParent;
    private ImageButton mSaveButton;
    private ImageButton mShareButton;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; that is why saveFile's thread reports through it instead of
     * touching views directly.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ON_FILE_SAVE_COMPLETE:
                    ToastUtil.showToast(getContext(),"文件保存成功!");
                    mSaveButton.setEnabled(true);
                    break;
                case ON_FILE_SAVE_FAILED:
                    ToastUtil.showToast(getContext(),"文件保存失败!");
                    mSaveButton.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Packs all four values into the arguments bundle, which onAttach reads back; the entity
     * travels as a Parcelable.
     */
    public static MediaVideoDetailsFragment newInstance(int index,String action,boolean isPlay, UserFileEntity entity){
        MediaVideoDetailsFragment fragment=new MediaVideoDetailsFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("index",index);
        bundle.putString("action",action);
        bundle.putBoolean("isPlay",isPlay);
        bundle.putParcelable("userfile", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MediaVideoDetailsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            mActivity=(Activity) context;
        }
        // Destination folder for saveFile and for the already-saved check in onClick.
        mTargetFileParentPath = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
        Log.e("dev","onAttach===== ");
        if (mSaveButton!=null){
            mSaveButton.setEnabled(true);
        }
        // Without arguments the defaults are index 1, action "-1", no autoplay and a null entity.
        mIndex=getArguments()!=null?getArguments().getInt("index"):1;
        mAction=getArguments()!=null?getArguments().getString("action"):"-1";
        mIsPlayNow=getArguments()!=null?getArguments().getBoolean("isPlay"):false;
        mEntity=getArguments()!=null?(UserFileEntity) getArguments().getParcelable("userfile"):null;
        // When the entity carries no task, the manager is asked for one with the same URL
        // (IMG_HOST plus the file key), folder and file name; only if none exists is a new task
        // built, using the file name as both name and title and mAction as its tag. Starting it is
        // left to the mDpv click.
        if(mEntity.getTask()==null){
            String path= C.MEDIA_PATH;
            Dtask task= T.http().downloadManager().getTaskByUrlandFile(Constant.IMG_HOST+mEntity.getKey(),path,mEntity.getFname());
            if(task==null){
                mEntity.setTask(T.http().downloadManager().builder().setUrl(Constant.IMG_HOST+mEntity.getKey()).setCondition(TaskMode.Condition.ALL).setFilepath(path).setFilename(mEntity.getFname()).setShowui(TaskMode.Action.TRUE).setTitle(mEntity.getFname()).setAction(mAction).build());
            }else{
                mEntity.setTask(task);
            }
        }
        // The receiver is registered here, in onAttach, again in onViewCreated when the view is
        // recreated, and unregistered in onDestroyView or by the receiver itself.
        if(mEntity!=null&&mEntity.getFileType().equals("VIDEO")){
            // Status 2 is excluded here and in onViewCreated; it is the status the receiver maps
            // to progress 0 and state 0 and unregisters on.
            if(mEntity.getTask().getStatus()!=2){
                registerReceiver();
            }
        }
    }

    /**
     * Listens for the four download-manager actions on the host activity, so the registration
     * outlives this fragment's view unless onDestroyView or UpdateHandler undoes it.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_all");
        filter.addAction("update_singel");
        filter.addAction("task_exists");
        filter.addAction("add_task_fail");
        receiver = new UpdateHandler();
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Becoming visible resumes progress updates and retitles the shared navigation bar; becoming
     * hidden pauses updates, drops a pending autoplay request and stops playback, bringing the
     * thumbnail back.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            mIsStopUpdateProgress=false;
            if(mNv!=null){
                mNv.setNavTitle("视频");
            }
        }else{
            mIsStopUpdateProgress=true;
            if(mIsPlayNow){
                mIsPlayNow=false;
            }
            stopPlay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.media_video_details_fragment_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view setup is skipped when no entity was passed, leaving the view fields null;
        // stopPlay and onDestroyView check for null before using them.
        if(mEntity!=null){
            // The navigation bar belongs to the host, so the host must be
            // MediaVideoDetailsActivity for this cast to succeed.
            mNv=((MediaVideoDetailsActivity)getActivity()).mNv;
            mImg=view.findViewById(R.id.frame_iv_video);
            mDpv=view.findViewById(R.id.frame_vd_dpv);
            mToolParent = view.findViewById(R.id.tool_parent);
            mSaveButton = view.findViewById(R.id.save_image);
            mShareButton = view.findViewById(R.id.share_image);
            mSaveButton.setOnClickListener(this);
            mShareButton.setOnClickListener(this);
            mKSYTextureView=view.findViewById(R.id.frame_video_view);
            mKSYVideoControlView=view.findViewById(R.id.ijk_control_view);
            // The control view drives the texture view and must receive it before play calls
            // setVideoPath.
            mKSYVideoControlView.initKSYTextureView(mKSYTextureView);
            mKSYVideoControlView.setOnPlaySateChangeListener(mOnPlaySateChangeListener);
            mFlParent=view.findViewById(R.id.fl_parent);
            mFlParent.setOnClickListener(this);
            mImg.setVisibility(View.VISIBLE);
            mDpv.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(Constant.IMG_HOST+mEntity.getShrinkKey())
                    .error(R.drawable.frame_load_error_image)
                    .placeholder(R.drawable.frame_default_load_image)
                    .into(mImg);
            // Progress is shown out of 100; task progress is truncated to int, so 57.9 shows as
            // 57.
            mDpv.setmMax(100);
            // The path is C.MEDIA_PATH with the name appended directly, so C.MEDIA_PATH must end
            // in a separator. The mDpv listener captures this File and re-checks it on each click,
            // so once a download finishes the same click plays instead of downloading.
            File file=new File(C.MEDIA_PATH+mEntity.getFname());
            if(!file.exists()){
                if(mEntity.getTask()!=null){
                    // Status 0 and 3 show state 3 with current progress, 1 shows state 2, 2 resets
                    // to progress 0 and state 0, and any other status leaves the control
                    // unchanged; an existing file always shows state 0.
                    switch (mEntity.getTask().getStatus()){
                        case 0:
                            mDpv.setmProgress((int)mEntity.getTask().getProgress());
                            mDpv.setmState(3);
                            break;
                        case 1:
                            mDpv.setmProgress((int)mEntity.getTask().getProgress());
                            mDpv.setmState(2);
                            break;
                        case 2:
                            mDpv.setmProgress(0);
                            mDpv.setmState(0);
                            break;
                        case 3:
                            mDpv.setmProgress((int)mEntity.getTask().getProgress());
                            mDpv.setmState(3);
                            break;
                    }
                }else{
                    mDpv.setmState(3);
                }
            }else{
                mDpv.setmProgress(0);
                mDpv.setmState(0);
            }
            // Registers again when the view is recreated after onDestroyView removed the receiver,
            // but only for a video whose task status is not 2.
            if(receiver==null&&mEntity.getFileType().equals("VIDEO")&&mEntity.getTask()!=null&&mEntity.getTask().getStatus()!=2){
                registerReceiver();
            }
            mDpv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the file is missing, status 0 or 3 starts the task and 1 pauses it,
                    // setting the control's state first for immediate feedback; other statuses do
                    // nothing. The receiver is ensured beforehand so progress from the started
                    // task reaches mDpv.
                    if(!file.exists()){
                        if (receiver == null) {
                            registerReceiver();
                        }
                        switch (mEntity.getTask().getStatus()){
                            case 0:
                            case 3:
                                mDpv.setmState(2);
                                T.http().downloadManager().start(mEntity.getTask());
                                break;
                            case 1:
                                mDpv.setmState(3);
                                T.http().downloadManager().pause(mEntity.getTask());
                                break;
                        }
                    }else{
                        play(file.getAbsolutePath());
                    }
                }
            });
            // Autoplay happens only if the file is already on disk; otherwise the flag stays set
            // until the page is hidden.
            if(mIsPlayNow&&file.exists()){
                mIsPlayNow=false;
                getArguments().putBoolean("isPlay",mIsPlayNow);
                play(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void delete() {
        CommonDialog dialog=new CommonDialog(getActivity());
        dialog.createDialog();
        dialog.setTextTitle("是否要删除该视频");
        dialog.setTextCancel("取消");
        dialog.setTextOk("删除");
        dialog.setOnDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                stopPlay();
                deleteUserFile(mEntity.getDeviceId(),mEntity.getKey(),mIndex);
            }
            @Override
            public void onNegativeButtonClick() {

            }
        });
        dialog.showDialog();
    }

    /**
     * 重设竖屏和全屏的图片的大小
     */
    private void reSizeChildLayoutParams(boolean isLandSpace){
        // Landscape makes both the player frame and thumbnail fill the screen; portrait gives them
        // a 230dp band centred in the parent. Both views share one params object.
        if(isLandSpace){
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mFlParent.setLayoutParams(layoutParams);
            mImg.setLayoutParams(layoutParams);
        }else{
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Functions.dip2px(getContext(),230));
            layoutParams.gravity=Gravity.CENTER;
            mFlParent.setLayoutParams(layoutParams);
            mImg.setLayoutParams(layoutParams);
        }
    }

    /**
     * Brings the thumbnail and download control back over the player after completion or error;
     * the player view itself stays visible underneath.
     */
    private void showThumbnail(){
        mImg.setVisibility(View.VISIBLE);
        mDpv.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the thumbnail and download control before handing the path to the control view;
     * showShareBar relies on the thumbnail already being gone.
     */
    private void play(String path){
        mImg.setVisibility(View.GONE);
        mDpv.setVisibility(View.GONE);
        mKSYTextureView.setVisibility(View.VISIBLE);
        mKSYVideoControlView.setVideoPath(path);
        showShareBar();
    }

    /**
     * Null checks let this run from setUserVisibleHint before onViewCreated has set the views; the
     * player is stopped only if the control view reports it has played.
     */
    private void stopPlay(){
        if(mImg!=null){
            mImg.setVisibility(View.VISIBLE);
        }
        if(mDpv!=null){
            mDpv.setVisibility(View.VISIBLE);
        }
        if(mKSYVideoControlView!=null){
            if(mKSYVideoControlView.hasPlayed()){
                mKSYVideoControlView.stopBackPlay();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the foreground and background transitions to the control view.
        mKSYVideoControlView.runInForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        mKSYVideoControlView.runOnBackstage();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is released so no broadcast updates a discarded mDpv;
        // clearing the field lets onViewCreated register again.
        if(mKSYVideoControlView!=null){
            mKSYVideoControlView.resetControlBar();
        }
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
            receiver=null;
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is taken from the control view, not from newConfig.
        boolean isLandSpace=mKSYVideoControlView.isLandscape();
        reSizeChildLayoutParams(isLandSpace);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the player area reveals the playback controls.
        if (id == R.id.fl_parent) {
            mKSYVideoControlView.showControlBar();
        } else if (id == R.id.save_image) {
            // A file of the same name already in the DCIM folder counts as saved; otherwise the
            // button stays disabled until mHandler delivers the result, so a second copy cannot
            // start meanwhile.
            File file = new File(mTargetFileParentPath,mEntity.getFname());
            if (file.exists()){
                ToastUtil.showToast(getContext(),"文件已保存!");
            }else {
                mSaveButton.setEnabled(false);
                saveFile();
            }
        } else if (id == R.id.share_image) {
            // Shares the downloaded file in C.MEDIA_PATH, not the saved copy, as a file URI with a
            // video MIME type through the system chooser.
            File videoFile = new File(C.MEDIA_PATH, mEntity.getFname());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            intent.setType("video/*");
            startActivity(Intent.createChooser(intent,"share"));
        }

    }

    private void saveFile() {
        // The copy runs off the main thread, and every outcome, including a missing source file,
        // ends in exactly one message to mHandler.
        new Thread(){
            @Override
            public void run() {
                super.run();
                File file = new File(C.MEDIA_PATH+mEntity.getFname());
                if (file.exists()){
                    if (FileUtils.copyFile(file.getAbsolutePath(),mTargetFileParentPath + File.separator + file.getName(),new FileUtils.OnReplaceListener() {
                        @Override
                        public boolean onReplace() {
                            return true;
                        }
                    })){
                        mHandler.sendEmptyMessage(ON_FILE_SAVE_COMPLETE);
                    }else{
                        mHandler.sendEmptyMessage(ON_FILE_SAVE_FAILED);
                    }
                }else{
                    mHandler.sendEmptyMessage(ON_FILE_SAVE_FAILED);
                }
            }
        }.start();
    }

    /**
     * Shows the save and share bar only once the thumbnail is hidden, and never for names ending
     * in .3gp.
     */
    private void showShareBar(){
        if (mImg.getVisibility() != View.VISIBLE){
            if (mEntity.getFname().endsWith(".3gp")){
                return;
            }
            mToolParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner receiver so it can reach this fragment's views and entity; broadcasts whose action
     * extra differs from the task's tag are dropped before the action is examined.
     */
    class UpdateHandler extends BroadcastReceiver {
        public UpdateHandler() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("action").equals(mEntity.getTask().getAction())) {
                switch (intent.getAction()) {
                    case "update_all":
                        if(mEntity!=null&&mEntity.getTask()!=null){
                            // update_all carries no task, so the current one is reloaded from the
                            // manager by id and replaces the entity's task.
                            Dtask task= T.http().downloadManager().getTaskById(mEntity.getTask().getId());
                            if(task!=null){
                                mEntity.setTask(task);
                                // Statuses 0, 3 and 2 unregister the receiver, so after such a
                                // change only a new click on mDpv registers it again; status 1
                                // keeps listening.
                                switch (task.getStatus()){
                                    case 0:
                                    case 3:
                                        mDpv.setmProgress((int)task.getProgress());
                                        mDpv.setmState(3);
                                        if (receiver!=null){
                                            getActivity().unregisterReceiver(receiver);
                                            receiver=null;
                                        }
                                        break;
                                    case 1:
                                        mDpv.setmProgress((int)task.getProgress());
                                        mDpv.setmState(2);
                                        break;
                                    case 2:
                                        mDpv.setmProgress(0);
                                        mDpv.setmState(0);
                                        if (receiver!=null){
                                            getActivity().unregisterReceiver(receiver);
                                            receiver=null;
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    case "update_singel":
                        if (!mIsStopUpdateProgress){
                            // The received task is applied only if its id matches the entity's
                            // task.
                            Dtask task = intent.getExtras().getParcelable("item");
                            String totalSize = intent.getExtras().getString("totalSize");
                            String downloadedSize = intent.getExtras().getString("downloadedSize");
                            int progress = intent.getExtras().getInt("progress");
                            if (task != null) {
                                if (mEntity.getTask()!=null&&mEntity.getTask().getId().equals(task.getId())) {
                                    mDpv.setmProgress((int)task.getProgress());
                                    // Progress comes from the received task, while the state is
                                    // chosen from the status the entity held before this
                                    // broadcast; the received task then replaces it.
                                    switch (mEntity.getTask().getStatus()){
                                        case 0:
                                            mDpv.setmState(3);
                                            break;
                                        case 1:
                                            mDpv.setmState(2);
                                            break;
                                        case 2:
                                            mDpv.setmProgress(0);
                                            mDpv.setmState(0);
                                            break;
                                        case 3:
                                            mDpv.setmState(3);
                                            break;
                                    }
                                    mEntity.setTask(task);
                                }
                            }
                        }
                        break;
                    // The remaining two actions are only logged.
                    case "task_exists":
                        LogUtil.e("任务正在下载");
                        break;
                    case "add_task_fail":
                        LogUtil.e("任务添加失败");
                        break;
                }
            }
        }
    }
    /**
     * Only completion and error react, both by restoring the thumbnail and download control; play,
     * pause and progress callbacks do nothing.
     */
    private KSYVideoControlView.onPlaySateChangeListener mOnPlaySateChangeListener=new KSYVideoControlView.onPlaySateChangeListener() {
        @Override
        public void onPlay() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onProgressUpdate(int position, int duration) {

        }

        @Override
        public void onPlayComplete() {
            showThumbnail();
        }

        @Override
        public void onError() {
            showThumbnail();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending save results so handleMessage does not run against a detached fragment
        // with no context.
        mHandler.removeCallbacksAndMessages(null);
    }
}
