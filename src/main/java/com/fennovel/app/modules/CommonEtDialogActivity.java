/*
 * Shows a one-field input dialog whose title, message and hint come from the intent extras
 * "title", "content" and "hint". The sure button returns the trimmed text under "data" with
 * RESULT_OK and finishes, while the close and share-success buttons finish without setting a
 * result.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.service.ServiceProcessProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_common_et_dialog)
public class CommonEtDialogActivity extends Activity implements View.OnClickListener{

    @ViewInject(R.id.ll_share)
    LinearLayout llShare;
    @ViewInject(R.id.ll_share_result)
    LinearLayout llShareResult;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.tv_content)
    TextView tvContent;
    @ViewInject(R.id.et_input_data)
    EditText et_input_data;
    @ViewInject(R.id.btn_sure)
    Button btnSure;

    // 分享结果
    @ViewInject(R.id.tv_share_success)
    TextView tvShareSuccess;
    @ViewInject(R.id.btn_share_success)
    Button btnShareSuccess;

    private String mImei;
    private ServiceProcessProxy mSProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class extends plain Activity, not the base, so it must inject the annotated layout
        // and views itself here.
        ViewUtils.inject(this);
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String hint = intent.getStringExtra("hint");

        initView(title,content,hint);
    }
    private void initView(String title,String content,String hint) {
        tvTitle.setText(title);
        tvContent.setText(content);
        // A missing extra gives null, which leaves the title or message empty or shows no hint.
        et_input_data.setHint(hint);
    }

    @OnClick({R.id.iv_close,R.id.btn_sure,R.id.btn_share_success})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_sure:
                returnData();
                break;
            case R.id.btn_share_success:
                finish();
                break;
            default:
                break;
        }
    }

    private void returnData() {
        Intent intent = new Intent();
        // Surrounding whitespace is trimmed, so input made only of spaces returns an empty string.
        intent.putExtra("data", et_input_data.getText().toString().trim());
        // The caller reads the text from "data"; finishing without this call leaves the default
        // RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
