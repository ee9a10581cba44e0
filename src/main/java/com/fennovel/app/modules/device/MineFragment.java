/*
 * Shows the signed-in user's profile page with name, phone number, avatar, an optional company
 * name and entries that open other screens. onAttach reads the account and company from SharedPre
 * before the views are used, and onActivityCreated then requests the system user info through
 * mSProxy. The reply comes back over EventBus, to which the fragment stays registered from
 * onCreate to onDestroy, and onEventMainThread updates the name and the stored avatar URL.
 * onResume redraws the name, phone and avatar from SharedPre each time the page returns, and
 * onClick routes taps to other screens, a cache-clear dialog or a signed web page.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.user.SettingActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.FeedBackTypeActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment {

    @ViewInject(R.id.mine_placeholder_line)
    View placeholderLine;

    private TextView mMineName;

    @ViewInject(R.id.mine_company_name)
    TextView mtvCompanyName;
    private String companyName;

    private ImageLoader mLoader;
    private String account;
    private SharedPre sharedPre;
    @ViewInject(R.id.image_header) ImageView image_header;
    @ViewInject(R.id.tvPhoneNumber) TextView tvPhoneNumber;
    @ViewInject(R.id.tv_login_num) TextView tvLoginNum;
    @ViewInject(R.id.tv_command_log) TextView tvCommandLog;
    @ViewInject(R.id.fence_manager) TextView tvFenceManager;
    @ViewInject(R.id.tv_server) TextView tvServer;
    @ViewInject(R.id.tv_feedback) TextView tvProblems;
    @ViewInject(R.id.tv_about) TextView tvSettings;
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("myserver"));
        getNavigation().setShowBackButton(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sharedPre = SharedPre.getInstance(activity);
        // Read once per attach, and the company label uses this value rather than a fresh read.
        companyName = sharedPre.getUserCompany();

        account = sharedPre.getAccount();
        Log.e("phone", account);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.device_mine_page, container, false);
        mMineName = (TextView) inflate.findViewById(R.id.mine_icon_name);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The company label is shown only when the app's package name matches this one build and
        // the stored name is not the empty string.
        if ("com.fennovel.tailing.ecar".equals(getContext().getPackageName())&&!"".equals(companyName)){
            mtvCompanyName.setText(companyName);
            mtvCompanyName.setVisibility(View.VISIBLE);
        } else {
            mtvCompanyName.setVisibility(View.GONE);
        }
        // mLoader must be set here before the cache-clear dialog can clear anything.
        mLoader = getmImageHelper().getImageLoader();
        initView();
    }

    private void getSystemUserInfo() {
        // Nothing is returned here, and the reply arrives later as an EventBusModel handled by
        // onEventMainThread.
        mSProxy.Method("GetSystemUserInfo");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        getSystemUserInfo();
    }

    public void onEventMainThread(EventBusModel model) {
        // The progress dialog is closed for every event received, including events this method
        // otherwise ignores.
        closeProgressDialog();
        // A reply is matched by comparing its flag with the success flag built from the same
        // method name used in the request.
        if (model.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))) {
            // Code 0 and a non-empty record are both required before the payload is cast to
            // MineInfo.
            if(model.getData().code == 0 && !model.getData().isNullRecord){
                PackageModel data = model.getData();
                mMineName.setText(((MineInfo)data.getData()).getUserName());
                String headImage = ((MineInfo) data.getData()).getHeadImage();
                if (!TextUtils.isEmpty(headImage)){
                    // The avatar URL is saved so that onResume can show it later without another
                    // request.
                    SharedPre.getInstance(getActivity()).saveUserHeadImage(headImage);
                    setHeadImage(headImage);
                }
            }
        }else if (model.flag.equals("flag_update_head_image")){
            setHeadImage(SharedPre.getInstance(getActivity()).getUserHeadImage());
        }
    }

    private void setHeadImage(String headImage) {
       // Glide decodes the image to a bitmap and center-crops it, and setResource then shows it as
       // a circular drawable in place of the plain bitmap.
       Glide.with(getActivity()).load(headImage).asBitmap().centerCrop().into(new BitmapImageViewTarget(image_header) {
           @Override
           protected void setResource(Bitmap resource) {
               RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
               circularBitmapDrawable.setCircular(true);
               image_header.setImageDrawable(circularBitmapDrawable);
           }
       });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The divider is only ever made visible here and is never hidden again.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")){
            placeholderLine.setVisibility(View.VISIBLE);
        }
        // The stored user name replaces the displayed name only when it is present; otherwise the
        // last text stays.
        if (sharedPre.getUserName()!=null && !sharedPre.getUserName().equals("")){
            mMineName.setText(sharedPre.getUserName());
        }
        tvPhoneNumber.setText("手机号:"+sharedPre.getAccount());
        String headImage = SharedPre.getInstance(getActivity()).getUserHeadImage();
        if (!TextUtils.isEmpty(headImage)){
            setHeadImage(headImage);
        }
    }

    @OnClick({2131297215, 2131297207, 2131297214, 2131297213, 2131297202, 2131296901, 2131297996, 2131297997,
            2131297222, 2131297223, 2131297219})
    public void onClick(View view) {
        // The avatar and the info row both open MineInfoActivity.
        switch (view.getId()) {
            case R.id.image_header:
                startActivity(MineInfoActivity.class);
                break;
            case R.id.viewMineInfo:
                startActivity(MineInfoActivity.class);
                break;
            case R.id.mine_about_layout:
                startActivity(AboutActivity.class);
                break;
            case R.id.viewMyCars:
                Intent intent = new Intent(getActivity(), MyVehicleActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fence_layout:
                startActivity(FenceManagerActivity.class);
                break;
            case R.id.mine_offline_map:
                startActivity(OfflineMapActivity.class);
                break;
            case R.id.mine_command_layout:
                // This entry asks the user to confirm clearing the image cache. setContentView is
                // called after show() because showing an AlertDialog installs its own layout,
                // which this call then replaces.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.setting_clean_dialog);
                TextView ok = (TextView) dialog.getWindow().findViewById(R.id.tv_clean_confirm);
                TextView notiTitle = (TextView) dialog.getWindow().findViewById(R.id.notify_title);
                notiTitle.setText(mLanguageUtil.getString("set_clear_caches"));
                ok.setText(mLanguageUtil.getString("common_text_OK"));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Only the image loader's disk cache is cleared, and images already held
                        // in memory remain.
                        mLoader.clearDiskCache();
                    }
                });
                TextView cancle = (TextView) dialog.getWindow().findViewById(R.id.tv_clean_cancle);
                cancle.setText(getString(R.string.common_cancel_text));
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.mine_question:
                // These parameters are signed with MD5 by HttpCrypto, and the same token,
                // timestamp, version and method are repeated in the URL's fragment query next to
                // the signature.
                Map<String,String> params=new HashMap<>();
                // Passing null as the format leaves the choice of date pattern to timeStamp2Date.
                String timeStamp= DateToStringUtils.timeStamp2Date(System.currentTimeMillis(),null);
                params.put("accessToken",SharedPre.getInstance(MainApplication.getInstance()).getToken());
                params.put("timestamp",timeStamp);
                params.put("method", "queryAppProblemList");
                params.put("ver", "1");
                HttpCrypto httpCryptoInstance = HttpCrypto.getInstance(getActivity());
                String signStr = httpCryptoInstance.signRequest(params, "YOUR_SIGN_SECRET", "md5");

                String urlStr=Constant.API_HOST+"static/public/cloudCar/index.html#/commonproblem/?accessToken="
                        +SharedPre.getInstance(MainApplication.getInstance()).getToken()+"&sign="+signStr+"&timestamp="+timeStamp+"&ver=1&method=queryAppProblemList";
                Intent intent1=new Intent(getActivity(), MyWebViewActivity.class);
                intent1.putExtra("title","常见问题");
                intent1.putExtra("url",urlStr);
                startActivity(intent1);
                break;
            case R.id.mine_feedback_layout:
                startActivity(FeedBackTypeActivity.class);
                break;
            case R.id.mine_setting_layout:
                Intent intent0=new Intent(getActivity(), SettingActivity.class);
                intent0.putExtra("phone",sharedPre.getAccount());
                startActivity(intent0);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The progress dialog shown here is closed by the next event that onEventMainThread receives.
     */
    public void getAppOnlineUserNum() {
        showProgressDialog(" ");
        mSProxy.Method("GetAppOnlineUserNum","");
    }
    /**
     * 沉浸式
     */
    @Override
    public void initImmersionBar(){
        super.initImmersionBar();
    }
}
