/*
 * Runs a form that sends a text message, an optional phone number and up to four picked images
 * through the "AddUserFeedback" request, with the typeId intent extra as its first argument.
 * Picked file paths live in dataList, and setImage redraws the four slots from that list after
 * every add or delete. On submit with images, the screen asks for a Qiniu upload token, starts one
 * upload thread per image, and collects the returned keys in upimg_key_list. When the key count
 * matches the image count, mHandler calls doCommit, which joins the keys with commas and sends the
 * request. Server replies arrive as EventBus events in onEventMainThread, so the screen registers
 * in onCreate and unregisters in onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.GlideImageLoad;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.acticity_feed_back)
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the picker; onActivityResult only accepts
     * results that carry this code.
     */
    private static final int IMAGE_PICKER = 200;

    /**
     * Rebuilt from scratch on each doCommit, so keys from an earlier submit never carry over into
     * the request.
     */
    private String fullImageUrl = "";
    @ViewInject(R.id.ivAddImage1)
    ImageView ivAddImage1;
    @ViewInject(R.id.ivAddImage2)
    ImageView ivAddImage2;
    @ViewInject(R.id.ivAddImage3)
    ImageView ivAddImage3;
    @ViewInject(R.id.ivAddImage4)
    ImageView ivAddImage4;
    @ViewInject(R.id.etContent)
    EditText etContent;
    @ViewInject(R.id.etPhoneNum)
    EditText etPhoneNum;
    @ViewInject(R.id.tvCurrentImageNum)
    TextView tvCurrentImageNum;
    @ViewInject(R.id.ivDelete1)
    ImageView ivDelete1;
    @ViewInject(R.id.ivDelete2)
    ImageView ivDelete2;
    @ViewInject(R.id.ivDelete3)
    ImageView ivDelete3;
    @ViewInject(R.id.ivDelete4)
    ImageView ivDelete4;

    private ImagePicker imagePicker;
    /**
     * Local file paths of the picked images, at most four. Entry i is drawn in slot i+1 and
     * removed by delete button i+1.
     */
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Read once in onCreate and passed unchanged as the first AddUserFeedback argument.
     * getStringExtra gives null when the extra is absent.
     */
    private String typeId;

    /**
     * mUptoken is assigned in the token-success branch before any upload thread starts, so every
     * getUpimg call sees it.
     */
    private String mUpUrl, mUptoken;
    /**
     * Upload keys returned by Qiniu, filled on the main thread in completion order, not in
     * dataList order.
     */
    private ArrayList<String> upimg_key_list = new ArrayList<>();

    @Override
    public void initNavigationBar () {
        getNavigation().setNavTitle("意见反馈");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        // The right navigation button only closes the screen; nothing is submitted.
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so token and submit replies cannot arrive while
        // nothing is listening.
        EventBus.getDefault().register(this);
        typeId = getIntent().getStringExtra("typeId");
        imagePicker = ImagePicker.getInstance();
        initImagePick();
        // Called with an empty list, this shows the add icon in slot 1, hides all delete buttons
        // and sets the counter to 0/4.
        setImage();
    }

    /**
     * Crops to an 800x800 rectangular focus frame and saves a 1000x1000 output. The limit of 4 set
     * here is overwritten on every add click.
     */
    private void initImagePick () {
        imagePicker.setImageLoader(new GlideImageLoad());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(4);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * Handles token and submit replies by their flag. Each branch closes the progress dialog
     * opened in onClick, whatever the result.
     */
    public void onEventMainThread (EventBusModel eventMsg) {
        String flag = eventMsg.flag;

        if (flag.equals(C.message.getSuccessFlag("GetQinNiuToken"))) {
            closeProgressDialog();
            PackageModel bean = (PackageModel) eventMsg.getData();
            if (eventMsg.getCode() == 0) {
                mUptoken = ((QiNiuToken) bean.getData()).getToken();
                mUpUrl = ((QiNiuToken) bean.getData()).getBucketnameUrl();
                // Starts every upload at once, one thread per image. The commit waits until all of
                // their keys have been counted.
                for (int i = 0; i < dataList.size(); i++) {
                    getUpimg(dataList.get(i));
                }
            } else {
                // A non-zero code shows the server's own message, and no upload starts.
                showToast(eventMsg.getData().msg);
            }
        } else if (flag.equals(C.message.getFailureFlag("GetQinNiuToken"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventMsg.getCode()));
        } else if (flag.equals(C.message.getSuccessFlag("AddUserFeedback"))) {
            closeProgressDialog();
            PackageModel bean = (PackageModel) eventMsg.getData();
            if (eventMsg.getCode() == 0) {
                showToast(bean.msg);
                finish();
            } else {
                showToast(eventMsg.getData().msg);
            }
        } else if (flag.equals(C.message.getFailureFlag("AddUserFeedback"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventMsg.getCode()));
        }
    }


    @Override
    protected void onDestroy () {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Created during construction on the main thread, so its messages, and therefore doCommit, run
     * on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            // 0x333 is posted by the upload callback when the last key arrives; doCommit runs once
            // that callback has returned.
            if (msg.what == 0x333) {
                doCommit();
            }
        }
    };

    @OnClick({ R.id.ivAddImage1, R.id.btSubmit, R.id.ivAddImage2, R.id.ivAddImage3, R.id
            .ivAddImage4, R.id.ivDelete1, R.id.ivDelete2, R.id.ivDelete3, R.id.ivDelete4 })
    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.ivAddImage1 || v.getId() == R.id.ivAddImage2 || v.getId() == R.id.ivAddImage3 || v
                .getId() == R.id.ivAddImage4) {
            // With four images there is no room left, so all add slots ignore clicks.
            if (dataList.size() >= 4) {
                return;
            }
            // Caps the picker at the free slots, for example 3 images gives a limit of 1. Any add
            // slot opens the picker, not only the one showing the icon.
            imagePicker.setSelectLimit(4 - dataList.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, IMAGE_PICKER);
        } else if (v.getId() == R.id.ivDelete1) {
            // Removing an entry shifts later paths down by one. For example, deleting slot 1 out
            // of three moves path 2 into slot 1, and setImage redraws everything.
            dataList.remove(0);
            setImage();
        } else if (v.getId() == R.id.ivDelete2) {
            dataList.remove(1);
            setImage();
        } else if (v.getId() == R.id.ivDelete3) {
            dataList.remove(2);
            setImage();
        } else if (v.getId() == R.id.ivDelete4) {
            dataList.remove(3);
            setImage();
        } else if (v.getId() == R.id.btSubmit) {
            // Empty content is rejected before any dialog, token request or upload.
            if (etContent.getText().toString().length() == 0) {
                showToast("请输入反馈的内容");
                return;
            }
            if (dataList.size() > 0) {
                // Clearing first keeps keys from an earlier submit out of the completion count in
                // getUpimg.
                upimg_key_list.clear();
                showProgressDialog("请稍后");
                mSProxy.Method("GetQinNiuToken");
            } else {
                upimg_key_list.clear();
                showProgressDialog("请稍后");
                // Without images there is nothing to upload, so the request goes out at once with
                // an empty image string.
                doCommit();
            }
        }
    }

    /**
     * Joins the keys with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c" and
     * no keys give "". The keys follow upload completion order.
     */
    private void doCommit () {
        fullImageUrl = "";
        for (int i = 0; i < upimg_key_list.size(); i++) {
            if (i == upimg_key_list.size() - 1) {
                fullImageUrl = fullImageUrl + upimg_key_list.get(i);
            } else {
                fullImageUrl = fullImageUrl + upimg_key_list.get(i) + ",";
            }
        }

        // Arguments in order: typeId, message text, phone text, joined image keys.
        mSProxy.Method("AddUserFeedback", typeId, etContent.getText().toString(), etPhoneNum.getText()
                .toString(), fullImageUrl);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with code 1004, non-null data and our request code is used. New
        // paths are appended after the existing ones.
        if (resultCode == 1004) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < images.size(); i++) {
                    dataList.add(images.get(i).path);
                }
                setImage();
            }
        }
    }

    /**
     * Uploads one file on a new thread with its own UploadManager. It passes a null key and the
     * token, then reads the stored name from the "key" field of the response JSON.
     */
    public void getUpimg (final String imagePath) {
        new Thread() {
            @Override
            public void run () {
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(imagePath, null, mUptoken, new UpCompletionHandler() {
                    @Override
                    public void complete (String key, ResponseInfo info, JSONObject res) {
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        // A null response adds no key, so the count compared below stays short of
                        // dataList.size() for this submit.
                        if (res == null) {
                            return;
                        }
                        try {
                            String upfilekey = res.getString("key");
                            // The SDK calls this on the main thread, so the uploads add their keys
                            // one at a time.
                            upimg_key_list.add(upfilekey);
                            // Fires once, on the key that brings the count up to the image count.
                            // For example, with 3 images the handler is posted on the third key.
                            if (upimg_key_list.size() == dataList.size()) {
                                mHandler.sendEmptyMessage(0x333);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            }
        }.start();

    }

    /**
     * Slots 1..n show the n picked images with their delete buttons, slot n+1 shows the add icon,
     * and later slots are cleared. For example, n=2 shows photos in slots 1–2, the add icon in
     * slot 3, and a blank slot 4.
     */
    void setImage () {
        if (dataList.size() == 0) {
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage1.setImageResource(R.drawable.ic_feed_back);
            ivAddImage1.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);

            ivDelete1.setVisibility(View.GONE);
            ivDelete2.setVisibility(View.GONE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);
        } else if (dataList.size() == 1) {
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage2.setImageResource(R.drawable.ic_feed_back);
            ivAddImage2.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);

            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.GONE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);

            // Only slot 1 has an image; displayImage loads dataList[0] into it.
            displayImage(ivAddImage1, null, null, null);

        } else if (dataList.size() == 2) {
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setImageResource(R.drawable.ic_feed_back);
            ivAddImage3.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);

            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.GONE);
            ivDelete4.setVisibility(View.GONE);

            displayImage(ivAddImage1, ivAddImage2, null, null);


        } else if (dataList.size() == 3) {
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setImageResource(R.drawable.ic_feed_back);
            ivAddImage4.setBackgroundResource(R.drawable.item_feed_back_type);
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);

            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.VISIBLE);
            ivDelete4.setVisibility(View.GONE);

            displayImage(ivAddImage1, ivAddImage2, ivAddImage3, null);

        } else if (dataList.size() == 4) {
            ivAddImage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage4.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ivAddImage3.setBackgroundColor(Color.parseColor("#FFFFFF"));

            ivAddImage1.setImageDrawable(null);
            ivAddImage2.setImageDrawable(null);
            ivAddImage3.setImageDrawable(null);
            ivAddImage4.setImageDrawable(null);

            ivDelete1.setVisibility(View.VISIBLE);
            ivDelete2.setVisibility(View.VISIBLE);
            ivDelete3.setVisibility(View.VISIBLE);
            ivDelete4.setVisibility(View.VISIBLE);

            displayImage(ivAddImage1, ivAddImage2, ivAddImage3, ivAddImage4);
        }

        // Counter shows the number of images out of the limit of 4, for example 3/4张.
        tvCurrentImageNum.setText(dataList.size() + "/4张");
    }

    /**
     * Loads dataList[k] into the k-th argument when that argument is non-null. Callers must pass a
     * view only where that index exists.
     */
    void displayImage (ImageView im1, ImageView im2, ImageView im3, ImageView im4) {
        if (im1 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(0))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//缓存原图
                    .error(R.drawable.frame_load_error_image)//显示错误图片
                    .placeholder(R.drawable.frame_default_load_image)//默认图片
                    .into(im1);//具体设置view
        }
        if (im2 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(1))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//缓存原图
                    .error(R.drawable.frame_load_error_image)//显示错误图片
                    .placeholder(R.drawable.frame_default_load_image)//默认图片
                    .into(im2);//具体设置view
        }
        if (im3 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(2))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//缓存原图
                    .error(R.drawable.frame_load_error_image)//显示错误图片
                    .placeholder(R.drawable.frame_default_load_image)//默认图片
                    .into(im3);//具体设置view
        }
        if (im4 != null) {
            Glide.with(activity)
                    .load(Uri.fromFile(new File(dataList.get(3))))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//缓存原图
                    .error(R.drawable.frame_load_error_image)//显示错误图片
                    .placeholder(R.drawable.frame_default_load_image)//默认图片
                    .into(im4);//具体设置view
        }
    }
}
