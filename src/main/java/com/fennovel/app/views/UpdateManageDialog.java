/*
 * Shows an app update prompt as a DialogFragment. newInstance stores an UpdateInfo in the fragment
 * arguments, onViewCreated binds the views and click handlers, and onActivityCreated reads the
 * arguments back and fills in the text, size and button visibility. Pressing update reveals the
 * download area and calls the host's OnUpdateEventListener. startUpdate and updateProgress are
 * public entry points for pushing download state into the bar and labels. The dialog itself is
 * made non-cancelable, so only its own buttons close it.
 */
package com.fennovel.app.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fennovel.app.R;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.utils.CalcUtils;

public class UpdateManageDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "DownloadDialog";

    private TextView mTvContent;
    private Button mBtUpdate;
    private TextView mTvTime;
    private TextView mTvVersion;

    /**
     * Filled from the arguments in onActivityCreated; if the arguments lack it, it stays null and
     * no view text is set.
     */
    private UpdateInfo updateInfo;

    /**
     * Optional: every callback site checks it for null, so the dialog also works without a
     * listener.
     */
    private OnUpdateEventListener mOnUpdateEventListener;
    private TextView mTvCurDownloadSize;
    private Button mBtCancel;
    private TextView mTvPercent;
    private ProgressBar mLoadProgress;
    private RelativeLayout rl_download;
    private ImageView mIvCloseUpdate;
    private LinearLayout ll_close_update;
    /**
     * Replaced by the value from UpdateInfo; "1" hides the close container.
     */
    private String updateFlag="0";
    private View mViewBg;

    public void setOnUpdateEventListener(
            OnUpdateEventListener onUpdateEventListener) {
        mOnUpdateEventListener = onUpdateEventListener;
    }

    public UpdateManageDialog() {

    }

    /**
     * The info travels in the arguments Bundle under the key "updateInfo", so it survives fragment
     * re-creation and is read back with the same key in onActivityCreated.
     */
    public static UpdateManageDialog newInstance(UpdateInfo updateInfo) {
        UpdateManageDialog updateDialog = new UpdateManageDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("updateInfo", updateInfo);
        updateDialog.setArguments(bundle);
        return updateDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_version_update_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvVersion = view.findViewById(R.id.tv_version);
        mTvCurDownloadSize = view.findViewById(R.id.tv_cur_download_filesize);
        ll_close_update = view.findViewById(R.id.ll_close_update);
        rl_download = view.findViewById(R.id.rl_download);
        mLoadProgress = view.findViewById(R.id.download_progress);
        mTvPercent = view.findViewById(R.id.load_percent);
        mBtUpdate = view.findViewById(R.id.btn_update);
        mIvCloseUpdate = view.findViewById(R.id.iv_close_update);
        mBtCancel = view.findViewById(R.id.bt_cancel);
        mViewBg = view.findViewById(R.id.view_bg);
        mBtCancel.setOnClickListener(this);
        mBtUpdate.setOnClickListener(this);
        mIvCloseUpdate.setOnClickListener(this);
        // Removes the default dialog window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back key and outside taps no longer close the dialog; only the buttons in the layout
        // can.
        getDialog().setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            updateInfo = bundle.getParcelable("updateInfo");
            if (updateInfo != null) {
                // This runs here rather than in onCreate because it writes into views that are
                // only bound in onViewCreated, which precedes this callback.
                setDialogStyle(updateInfo);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because a DialogFragment style must be set before its dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.version_update_dialog_Style);
    }


    /**
     * Copies UpdateInfo into the views: the content, the version with a "v" prefix (version 2.1
     * shows "v2.1") and the package size on the update button. An upgradeIdentity of 1 hides the
     * cancel button and mViewBg; any other value leaves them as laid out.
     */
    private void setDialogStyle(UpdateInfo versionEntity) {
        mTvContent.setText(versionEntity.getNewContent());
        mTvVersion.setText("v" + versionEntity.getVersionNo());
        setApkTotal(versionEntity.getPackageSize());
        if (versionEntity.getUpgradeIdentity() == 1) {
            mBtCancel.setVisibility(View.GONE);
            mViewBg.setVisibility(View.GONE);
        }

        // getUpdateFlag must not return null, since equals is called on it; "1" hides the close
        // container and anything else shows it.
        updateFlag = versionEntity.getUpdateFlag();
        if(updateFlag.equals("1")){
            ll_close_update.setVisibility(View.GONE);
        }else{
            ll_close_update.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                // Dismisses in every case, but reports onUpdateCancel only when the button's
                // current text equals the ignore_update string resource.
                if (TextUtils.equals(getString(R.string.ignore_update), mBtCancel.getText().toString())) {
                    if (mOnUpdateEventListener != null) {
                        mOnUpdateEventListener.onUpdateCancel();
                    }
                }

                break;
            case R.id.btn_update:
                // Swaps the update button and close icon for the download area, and also disables
                // the button after notifying the listener.
                rl_download.setVisibility(View.VISIBLE);
                mBtUpdate.setVisibility(View.GONE);
                mIvCloseUpdate.setVisibility(View.GONE);
                if (mOnUpdateEventListener != null) {
                    mOnUpdateEventListener.onUpdateSure();
                }
                mBtUpdate.setEnabled(false);

                break;
            case R.id.iv_close_update:
                // Unlike bt_cancel, the close icon always reports onUpdateCancel.
                dismiss();
                if (mOnUpdateEventListener != null) {
                    mOnUpdateEventListener.onUpdateCancel();
                }
                break;
        }
    }

    /**
     * total and current drive the bar and the size label, while progress is shown as given and is
     * not derived from them. With total 2048, current 1024 and progress 50, the bar is half full,
     * the text reads "50%" and the label is setSize(1024) + "/" + setSize(2048).
     */
    public void updateProgress(int total, int current, int progress) {
        mLoadProgress.setMax(total);
        mLoadProgress.setProgress(current);
        mTvPercent.setText(progress + "%");

        String temp = CalcUtils.setSize((long) total);
        String progresss = CalcUtils.setSize((long) current);

        mTvCurDownloadSize.setText(progresss + "/" + temp);
    }

    /**
     * Resets the bar to empty with the given maximum, ahead of any updateProgress call.
     */
    public void startUpdate(int total) {
        mLoadProgress.setMax(total);
        mLoadProgress.setProgress(0);
    }

    /**
     * total must be a decimal number string: otherwise Long.valueOf throws NumberFormatException,
     * which inside setDialogStyle stops the remaining views from being filled.
     */
    public void setApkTotal(String total) {
        mBtUpdate.setText("立即更新 (" + CalcUtils.setSize(Long.valueOf(total)) + ")");
    }


    /**
     * onUpdateSure fires from the update button; onUpdateCancel fires from the close icon, or from
     * the cancel button when it shows the ignore text.
     */
    public interface OnUpdateEventListener {
        void onUpdateSure();

        void onUpdateCancel();

    }

}
