package com.fennovel.app.views;

import android.os.Bundle;

import com.fennovel.app.entitys.UpdateInfo;

/**
 * The update dialog of MainActivityV2: the same dialog as UpdateManageDialog, made under its own
 * type.
 */
public class DownloadDialog extends UpdateManageDialog {

    public static DownloadDialog newInstance(UpdateInfo updateInfo) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle bundle = new Bundle();
        // UpdateInfo goes into the fragment arguments, which are kept when the dialog is
        // recreated.
        bundle.putParcelable("updateInfo", updateInfo);
        dialog.setArguments(bundle);
        return dialog;
    }
}
