package com.fennovel.app.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a head picture through the system apps: the album (request 4001) or the camera (4002),
 * then the system crop (4003). The camera shot and the crop are files in the app's cache folder
 * "picture", handed out through the app's FileProvider ("<package>.provider").
 */
public class ProfilePictureHelper {

    /**
     * These codes come back in the calling activity's onActivityResult, so they must not clash
     * with its other request codes.
     */
    public static final int REQUEST_ALBUM = 4001;
    public static final int REQUEST_CAMERA = 4002;
    public static final int REQUEST_CROP = 4003;

    private final Activity mActivity;
    /**
     * Both uris live only in this object. A helper created anew, for example after the activity is
     * recreated, has them null.
     */
    private Uri mSourceUri;
    private Uri mCropUri;

    public ProfilePictureHelper(Activity activity) {
        mActivity = activity;
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void openCameraTakePicture() {
        // Each call makes a new timestamped name. Only the folder is created here; the camera app
        // writes the file.
        mSourceUri = newFileUri("camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSourceUri);
        // The grant flags apply to the uris in ClipData. Putting the output uri there lets the
        // receiving app write to it.
        intent.setClipData(ClipData.newRawUri("", mSourceUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Crops uri to a 300 x 300 square written to getCropUri().
     */
    public void cropPhoto(Uri uri) {
        // Each crop gets a new file name, so getCropUri() refers to the latest crop only.
        mCropUri = newFileUri("crop_");
        // If no installed app handles this action, startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop is written to EXTRA_OUTPUT instead of being returned as
        // a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        intent.setClipData(ClipData.newRawUri("", mCropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }

    public Uri getCropUri() {
        return mCropUri;
    }

    /**
     * The path of a file holding the picture at uri: a file uri's own path, else a copy of the
     * content in the cache folder (content uris have no path from Android Q on). null when it
     * cannot be read.
     */
    public String uriToFileApiQ(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already has a path, so nothing is copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Each call writes a new file named by the current time, in the same folder as the camera
        // and crop files.
        File file = new File(pictureDir(context), "upload_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    private Uri newFileUri(String prefix) {
        File file = new File(pictureDir(mActivity), prefix + System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider declared for the app, and its shared paths
        // must cover the picture folder. Otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
    }

    private static File pictureDir(Context context) {
        // Uses the external cache when there is one, else the internal cache. The system may clear
        // either.
        File base = context.getExternalCacheDir();
        File dir = new File(base != null ? base : context.getCacheDir(), "picture");
        dir.mkdirs();
        return dir;
    }
}
