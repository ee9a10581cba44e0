package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shown over the running app when a vehicle shared with the user is taken back: the push
 * message ("content" extra) and an OK button.
 */
@ContentView(R.layout.cancel_share_notify_activity)
public class CancelShareNotifyActivity extends BaseActivity {
    @ViewInject(R.id.cancel_share_content)
    TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the TextView shows as empty text.
        mContent.setText(getIntent().getStringExtra("content"));
    }

    @Override
    public void initNavigationBar() {
    }

    @OnClick({R.id.cancel_share_ok})
    public void onClick(View v) {
        // Only closes the screen; nothing is sent back.
        finish();
    }
}
