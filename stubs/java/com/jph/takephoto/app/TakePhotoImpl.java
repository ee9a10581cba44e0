// Replacement for TakePhoto's TakePhotoImpl: picks through ACTION_PICK (ACTION_GET_CONTENT when no
// gallery answers) or shoots through MediaStore.ACTION_IMAGE_CAPTURE, centre-crops the image to the
// CropOptions aspect and output size into the caller's output file, compresses it under the
// CompressConfig size and reports the result to the TakeResultListener.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_PICK_CROP = 1801;
    private static final int RC_CAPTURE_CROP = 1802;
    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private File outFile;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored, so no progress dialog appears here; TakePhoto shows one
        // while compressing when this flag is true.
        this.compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outFile = new File(outPutUri.getPath());
        cropOptions = options;
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RC_PICK_CROP);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), RC_PICK_CROP);
            } catch (ActivityNotFoundException e2) {
                listener.takeFail(null, "没有可用的相册");
            }
        }
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outFile = new File(outPutUri.getPath());
        cropOptions = options;
        File parent = outFile.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        Uri target;
        try {
            // The camera app writes through the app's FileProvider ("<package>.provider").
            target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", outFile);
        } catch (IllegalArgumentException e) {
            listener.takeFail(null, e.getMessage());
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, RC_CAPTURE_CROP);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有可用的相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_CROP && requestCode != RC_CAPTURE_CROP) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == RC_CAPTURE_CROP ? Uri.fromFile(outFile) : data == null ? null : data.getData();
        try {
            Bitmap bitmap = source == null ? null : decode(source);
            if (bitmap == null) {
                listener.takeFail(null, "无法读取图片");
                return;
            }
            bitmap = crop(bitmap, cropOptions);
            write(bitmap, outFile);
            listener.takeSuccess(new TResult(new TImage(compress(bitmap, outFile))));
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // Decode at no more than about twice the wanted output size.
        int want = Math.max(cropOptions.getOutputX(), cropOptions.getOutputY());
        int sample = 1;
        while (want > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= want * 2) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = activity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static Bitmap crop(Bitmap src, CropOptions o) {
        int w = src.getWidth(), h = src.getHeight();
        int ax = o.getAspectX(), ay = o.getAspectY();
        int cw = w, ch = h;
        if ((long) w * ay > (long) h * ax) cw = (int) ((long) h * ax / ay);
        else ch = (int) ((long) w * ay / ax);
        // Without an output height, the crop's aspect gives it.
        int ow = o.getOutputX(), oh = o.getOutputY();
        if (oh <= 0) oh = Math.max(1, Math.round((float) ow * ch / cw));
        Bitmap cropped = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        return Bitmap.createScaledBitmap(cropped, ow, oh, true);
    }

    /** Returns the file to use: the output itself when small enough, else a smaller copy beside it. */
    private String compress(Bitmap bitmap, File file) throws Exception {
        int max = compressConfig.getMaxSize();
        if (file.length() <= max) {
            return file.getAbsolutePath();
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > max && (quality > 10 || bitmap.getWidth() > 1 || bitmap.getHeight() > 1)) {
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 4 / 5),
                        Math.max(1, bitmap.getHeight() * 4 / 5), true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        FileOutputStream fos = new FileOutputStream(target);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return target.getAbsolutePath();
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}
