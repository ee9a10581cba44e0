/*
 * Builds and drives the sharing UI: a bottom popup where the user picks a share duration and
 * accepts an agreement, and a dialog that sends a link to a chosen ShareSDK platform or copies it
 * to the clipboard. showShareWindow must run before contorlShareStyle or setSelectTiem, because it
 * creates the popup, checkbox, duration label and menu list they use. The confirm button calls
 * back into ShareConfirmListener.onConfirmShare, and contorlShareStyle calls onSystemShare.
 * openShareWindow's item clicks report platform results through SharePlatformActionListener. Both
 * listeners are stored in fields, so they should be set before the matching UI is used.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the popup, its views and the duration list as fields, so each call to showShareWindow
 * replaces the state left by the previous one.
 */
public class ShareHelper {



    protected Context mContext;

    ;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    private PopupWindow mPopupWindow;
    private LinearLayout mCancleShare;
    private TextView mSpener;
    private ArrayList<String> meunList;
    private TextView mShareConfirm;
    private ShareDialog shareDialog;
    private CheckBox mCheckBox;
    /**
     * Package names compared with mContext.getPackageName() in contorlShareStyle; a match picks
     * the system share path.
     */
    private final String QQT_PACKAGENAME = "com.fennovel.tailing.qtt";
    private final String BJX_PACKAGENAME = "com.fennovel.tailing.beijixing";
    private final String WUKONG_PACKAGENAME = "com.fennovel.tailing.wukong";
    private final String PACKAGENAME_TIANYAN = "com.fennovel.tailing.tianyan";
    private final String PACKAGENAME_QIULONG = "com.fennovel.tailing.qiulong";
    private final String PACKAGENAME_ZHAOCHEBANG="com.fennovel.tailing.zhaochebang";
    private final String PACKAGENAME_CHELIUZAIXIAN = "com.fennovel.tailing.cheliuzaixian";
    /**
     * Callback that openShareWindow's ShareSDK listener forwards each platform result to
     * unchanged.
     */
    public interface SharePlatformActionListener{
        void onComplete(Platform platform, int i, HashMap<String, Object> hashMap);

        void onError(Platform platform, int i, Throwable throwable);

        void onCancel(Platform platform, int i);
    }
    protected  SharePlatformActionListener mPlatformActionListener;
    /**
     * onConfirmShare is fired by the popup's confirm button, and onSystemShare by
     * contorlShareStyle.
     */
    public interface ShareConfirmListener{
        void onSystemShare();
        void onConfirmShare();
    }
    protected  ShareConfirmListener mShareListener;
    public ShareHelper(Context context){
        this.mContext =context;
    };
    public void stopSDK(){
        ShareSDK.stopSDK(mContext);
    }
    /**
     * Initialises ShareSDK for mContext; ShareSDK.getPlatform in openShareWindow depends on this
     * having run.
     */
    public void init(){
        ShareSDK.initSDK(mContext);
    }
    /**
     * The view is only an anchor for showAtLocation. Any exception while building the popup is
     * caught and printed, so the popup may simply not appear.
     */
    public void showShareWindow(final HomeFragment homeFragment, View view) {
        try {

            View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_confirm, null);
            TextView tvTime = popupWindowView.findViewById(R.id.tv_share_time);
            tvTime.setText(mLanguageUtil.getString("common_share_time_text"));
            // MATCH_PARENT in both directions makes the popup cover the whole window, with its
            // content laid out by the inflated layout.
            mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mCheckBox = popupWindowView.findViewById(R.id.checkbox);
            mCheckBox.setText(mLanguageUtil.getString("device_share_protocol_text_left"));
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            TextView xieyi = popupWindowView.findViewById(R.id.id_xieyi);
            //分享确定按钮
            mShareConfirm = popupWindowView.findViewById(R.id.share_confirm);
            mShareConfirm.setText(mLanguageUtil.getString("comfirm_share"));

            mCancleShare = popupWindowView.findViewById(R.id.ll_share);

            mSpener = popupWindowView.findViewById(R.id.sp_time);
            mSpener.setText(mLanguageUtil.getString("one_hour"));


            // Six duration labels in a fixed order; the index of a label here is the position that
            // setSelectTiem expects, for example 0 is one hour and 5 is one month.
            meunList = new ArrayList<>();
            meunList.add(mLanguageUtil.getString("one_hour"));
            meunList.add(mLanguageUtil.getString("three_hour"));
            meunList.add(mLanguageUtil.getString("six_hour"));
            meunList.add(mLanguageUtil.getString("twelve_hour"));
            meunList.add(mLanguageUtil.getString("common_one_day"));
            meunList.add(mLanguageUtil.getString("common_one_month"));
            // The arrow and the label open the same menu activity with request code 2 and the list
            // passed as "menulist".
            popupWindowView.findViewById(R.id.spinner_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActivityDialogInBottom.class);
                    intent.putStringArrayListExtra("menulist", meunList);
                    // Comparing the runtime class's simple name picks the fragment when the host
                    // is "MainActivity", so the result reaches the fragment's onActivityResult.
                    // Any other context is cast to Activity and would throw ClassCastException if
                    // it were not one.
                    if (mContext.getClass().getSimpleName().equals("MainActivity")) {
                        homeFragment.startActivityForResult(intent, 2);
                    } else {
                        ((Activity) mContext).startActivityForResult(intent, 2);
                    }
                }
            });
            mSpener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActivityDialogInBottom.class);
                    intent.putStringArrayListExtra("menulist", meunList);
                    if (mContext.getClass().getSimpleName().equals("MainActivity")) {
                        homeFragment.startActivityForResult(intent, 2);
                    } else {
                        ((Activity) mContext).startActivityForResult(intent, 2);
                    }
                }
            });

            //选中同意协议
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The confirm button only changes look with the checkbox; the agreement itself
                    // is enforced later in contorlShareStyle.
                    Drawable bg;
                    if (isChecked) {
                        bg = mContext.getResources().getDrawable(R.drawable.device_share_agree_shape_clickble);
                        mShareConfirm.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.common_white));
                    } else {
                        bg = mContext.getResources().getDrawable(R.drawable.device_share_agree_shape_unclicke);
                        mShareConfirm.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.common_item_gray_text));
                    }
                    mShareConfirm.setBackground(bg);
                }
            });

            mCancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

            mShareConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is not null-checked, so setShareConfirmListener must be called
                    // before the user can tap confirm.
                    mShareListener.onConfirmShare();
                }
            });

            String xieyiString = mLanguageUtil.getString("agreement_and_private_policy");
            SpannableString spannableString = new SpannableString(xieyiString);
            URLSpanNoUnderline urlSpanNoUnderline = new URLSpanNoUnderline("http://app.share-service.example/api/share?ver=2&method=traceAgreement");
            // The link span covers the whole localized string, so tapping any part of the text
            // opens the agreement page; LinkMovementMethod below is what makes the span clickable.
            spannableString.setSpan(urlSpanNoUnderline, 0, xieyiString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 0xff3e99ff is an ARGB colour with full alpha.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff3e99ff);
            spannableString.setSpan(colorSpan, 0, xieyiString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            xieyi.setText(spannableString);
            xieyi.setMovementMethod(LinkMovementMethod.getInstance());
            // 控制popupwindow点击屏幕其他地方消失
            mPopupWindow.setOutsideTouchable(true);
            // 设置popupwindow背景
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00888888));
            // 设置popupwindow显示位置
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requires showShareWindow to have run, since mCheckBox and mPopupWindow are read without null
     * checks. If the agreement is unchecked, a toast is shown and the popup stays open. shareUrl
     * is not read here.
     */
    public void contorlShareStyle(String shareUrl) {
        if (mCheckBox.isChecked()) {
            mPopupWindow.dismiss();
        } else {
            ToastUtil.showToast(mContext, mLanguageUtil.getString("agree_agreement"));
            return;
        }
        // The system share runs for the first map type or any listed package, and also for the
        // second map type below. For any other map type and package, the popup is closed and no
        // callback fires.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")||QQT_PACKAGENAME.equals(mContext.getPackageName())||BJX_PACKAGENAME.equals(mContext.getPackageName())||
                WUKONG_PACKAGENAME.equals(mContext.getPackageName())|| PACKAGENAME_QIULONG.equals(mContext.getPackageName())||PACKAGENAME_TIANYAN.equals(mContext.getPackageName())||
                PACKAGENAME_CHELIUZAIXIAN.equals(mContext.getPackageName())||PACKAGENAME_ZHAOCHEBANG.equals(mContext.getPackageName())) {
               mShareListener.onSystemShare();

        } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
            mShareListener.onSystemShare();
        }

    }
    /**
     * Every call builds a new ShareDialog, replacing the stored one. Title, content and URL are
     * captured for the item click handler, and the QR code area is hidden.
     */
    public void openShareWindow(String shareUrl, final String shareTitle, final String shareContent) {
        shareDialog = new ShareDialog(mContext);
        shareDialog.setQRcodeGone(true);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                @SuppressWarnings("unchecked")
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(shareTitle);
                sp.setText(shareContent);
                sp.setUrl(shareUrl);
                sp.setTitleUrl(shareUrl);

                // Every platform gets the same web page parameters and the same local icon file as
                // the preview image.
                sp.setImagePath(Functions.getIconPath(mContext,"shareIcon.png"));
                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform platform = null;
                // Copy puts the title and URL, joined with no separator, on the clipboard and
                // skips ShareSDK entirely.
                if (item.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
                    // 将内容复制到剪贴板
                    ClipboardManager cm = (ClipboardManager) mContext.getApplicationContext().getSystemService(mContext.getApplicationContext().CLIPBOARD_SERVICE);
                    String content = shareTitle + shareUrl;
                    cm.setPrimaryClip(ClipData.newPlainText("text", content));
                    ToastUtil.showToast(mContext, mLanguageUtil.getString("copy_succ"));
                } else {
                    if (item.get("ItemText").equals(mLanguageUtil.getString("wechat"))) {
                        //微信
                        platform = ShareSDK.getPlatform(Wechat.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("friend"))) {
                        //微信朋友圈
                        platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    } else if (item.get("ItemText").equals("QQ")) {
                        //qq
                        platform = ShareSDK.getPlatform(QQ.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("qzone"))) {
                        //qq空间
                        platform = ShareSDK.getPlatform(QZone.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
                        //微博
                        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        // For Weibo the body text becomes title plus URL, overriding the
                        // shareContent set above.
                        sp.setText(shareTitle + shareUrl);
                    }
                    // Each ShareSDK result is passed straight to mPlatformActionListener, which
                    // therefore has to be set before sharing.
                    platform.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> hashMap) {
                            mPlatformActionListener.onComplete(arg0,arg1,hashMap);
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            mPlatformActionListener.onError(platform,i,throwable);
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            mPlatformActionListener.onCancel(platform,i);
                        }

                    });

                    // 执行图文分享
                    platform.share(sp);
                }
                // Closing both the dialog and the popup after any item leaves no sharing UI open,
                // whether the user copied or shared.
                shareDialog.dismiss();
                dismiss();
            }

        });
    }
    public void dismiss(){
        // Safe to call before showShareWindow or after the popup has already closed; it does
        // nothing in those cases.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }
    /**
     * Returns false when the popup was never created or is not showing.
     */
    public boolean isShow(){
        boolean isShow=false;
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            isShow=true;
        }
        return isShow;
    }

    /**
     * Shows the label at the given index of the six-item list, for example position 2 shows the
     * six-hour label. An index outside 0 to 5 throws IndexOutOfBoundsException, and calling before
     * showShareWindow fails on the unset fields.
     */
    public void setSelectTiem(int position){
        mSpener.setText(meunList.get(position));
    }

    /**
     * Replaces any earlier listener, and only the latest one receives results from later shares.
     */
    public void setSharePlatformActionListener(SharePlatformActionListener platformActionListener){
        mPlatformActionListener = platformActionListener;
    }
    public void setShareConfirmListener(ShareConfirmListener listener){
        mShareListener = listener;
    }
}
