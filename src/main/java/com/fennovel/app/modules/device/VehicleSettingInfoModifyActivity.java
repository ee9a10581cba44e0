/*
 * Provides a single-line editor whose limits and hint depend on the "code" extra, and which hands
 * the typed text back to the caller as an activity result instead of saving it. onCreate sets the
 * filters first, then shows either the hint, when no "content" extra is given, or the existing
 * content, and moves the cursor to the end. Confirming returns the text under the "name" extra,
 * with the code used as the result code; cancelling just finishes.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_vehicle_setting_modify)
public class VehicleSettingInfoModifyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initNavigationBar() {

    }

    @ViewInject(R.id.etInput)
    EditText etInput;

    @ViewInject(R.id.tvSure)
    TextView tvSure;

    //修改车辆名称
    public static final int CODE_VEHNAME = 1009;
    //修改司机姓名
    public static final int CODE_NAME = 1002;
    //修改司机电话
    public static final int CODE_PHONE = 1003;
    //修改身份证信息
    public static final int CODE_IDENTITYCARD = 1004;
    //修改车牌号
    public static final int CODE_CARCARD = 1006;
    //修改车辆品牌
    public static final int CODE_SELECT_BRAND = 3002;
    //修改车辆颜色
    public static final int CODE_VEHCOLOR = 3003;
    //修改车辆出售日期
    public static final int CODE_SALETIME = 1005;
    //修改车辆份保险号
    public static final int CODE_SAFENUMBER = 1007;
    //修改车辆保险到期日期
    public static final int CODE_SAFETIME = 1008;

    /**
     * Defaults to 0 when the extra is missing, which matches none of the codes, so no filter and
     * an empty hint are used.
     */
    private int requestCode;



    private String mImei;
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        mImei = getIntent().getStringExtra("imei");
        requestCode = getIntent().getIntExtra("code",0);
        content = getIntent().getStringExtra("content");
        String hintStr="";
        // Limits are 5 for the name, 11 for the phone, 20 for the identity card, 15 for the plate,
        // 50 for the policy number and 11 for the vehicle name. The brand, sale-time and
        // insurance-expiry codes have no branch.
        if (requestCode==CODE_NAME)
        {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5),FilterUtils.alpWordFilter});
            hintStr = "请输入真实姓名";
        }
        else if (requestCode==CODE_PHONE)
        {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), FilterUtils.numFilter});
            hintStr = "请输入真实电话";
        }
        else if (requestCode==CODE_IDENTITYCARD)
        {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),FilterUtils.numAlpFilter});
            hintStr = "请输入身份证号";
        }
        else if (requestCode==CODE_CARCARD)
        {

            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            hintStr = "请输入车牌号";
        }
        else if (requestCode==CODE_SAFENUMBER)
        {

            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50),FilterUtils.numAlpFilter});
            hintStr = "保险单号";
        }
        else if (requestCode==CODE_VEHNAME)
        {

            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            hintStr = "请输入车辆名称";
        }
        else if (requestCode==CODE_VEHCOLOR)
        {

            // Colour gets a hint but no filter, so text of any length and any characters is
            // allowed.
            hintStr = "请输入车辆颜色";
        }

        // Filters are set before setText, and TextView runs its filters over text passed to
        // setText, so preset content is cut to the same limits.
        if (TextUtils.isEmpty(content))
        {
            etInput.setHint(hintStr);
        }
        else
        {
            etInput.setText(content);
        }

        etInput.setSelection(etInput.getText().toString().length());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.tvSure,R.id.tvCansel})
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.tvSure)
        {
            // Checks the raw text without trimming, so a value made only of spaces is accepted and
            // returned.
            if (etInput.getText().toString().equals(""))
            {

                showToast("请输入必填项");
            }

            else
            {
                String inputStr = etInput.getText().toString();

                Intent intent_attribute = new Intent();
                intent_attribute.putExtra("name",inputStr);

                // Re-read from the same extra with the same default as requestCode, so the result
                // code equals the code the screen opened with, for example 1003 for the phone.
                int code = getIntent().getIntExtra("code",0);

                setResult(code,intent_attribute);

                finish();
            }


        }
        else if (view.getId()==R.id.tvCansel)
        {
            // Finishing without setResult leaves the default canceled result, so the caller
            // receives no "name" extra.
            finish();
        }
    }
}
