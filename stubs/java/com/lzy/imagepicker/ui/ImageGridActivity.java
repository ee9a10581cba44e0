// Replacement for lzy ImagePicker's ImageGridActivity: opens the system picker (ACTION_GET_CONTENT,
// several images allowed, with the camera offered beside it), copies the chosen images to local
// files and finishes with result code 1004 and the ImageItem list under
// "extra_result_items", at most ImagePicker.getSelectLimit() of them. Cancelling finishes with
// RESULT_CANCELED.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    private static final int RC_PICK = 1;
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_file");
            cameraFile = path == null ? null : new File(path);
            return;
        }
        ImagePicker picker = ImagePicker.getInstance();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.getSelectLimit() > 1);
        Intent chooser = Intent.createChooser(pick, null);
        cameraFile = new File(dir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            // The camera app writes through the app's FileProvider ("<package>.provider").
            Uri out = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        } catch (IllegalArgumentException e) {
            cameraFile = null;
        }
        startActivityForResult(chooser, RC_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString("camera_file", cameraFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PICK) return;
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            try {
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) items.add(new ImageItem(copy(clip.getItemAt(i).getUri(), i)));
                } else if (data != null && data.getData() != null) {
                    items.add(new ImageItem(copy(data.getData(), 0)));
                } else if (cameraFile != null && cameraFile.length() > 0) {
                    items.add(new ImageItem(cameraFile.getAbsolutePath()));
                }
            } catch (Exception e) {
                items.clear();
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            int limit = ImagePicker.getInstance().getSelectLimit();
            while (items.size() > limit) items.remove(items.size() - 1);
            setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    private File dir() {
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "imagepicker");
        dir.mkdirs();
        return dir;
    }

    private String copy(Uri uri, int index) throws Exception {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(dir(), "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
