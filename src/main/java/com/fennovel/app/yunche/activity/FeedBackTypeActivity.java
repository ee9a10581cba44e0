/*
 * Fetches the feedback types once through mSProxy and lists them from mTypes. The EventBus reply
 * for QueryFeedBackType refills that list, and a tapped row's id goes on to the form. Registration
 * happens before the request is sent, so the reply has a receiver.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.FeedBackTypeAdapter;
import com.fennovel.app.yunche.entity.FeedBackType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback, first step: lists the feedback types [QueryFeedBackType]; a tap opens the feedback
 * form (ChangePassWordActivity) with the type's id as "typeId".
 */
@ContentView(R.layout.activity_feed_back_type)
public class FeedBackTypeActivity extends BaseActivity {

    @ViewInject(R.id.lv_feed_back_type)
    ListView mListView;

    private final List<FeedBackType> mTypes = new ArrayList<>();
    private FeedBackTypeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The adapter is given mTypes itself, so updates clear and refill that same list before
        // calling notifyDataSetChanged.
        mAdapter = new FeedBackTypeAdapter(mTypes, this, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeedBackTypeActivity.this, ChangePassWordActivity.class);
                // position is used directly as an index into mTypes, the list handed to the
                // adapter.
                intent.putExtra("typeId", mTypes.get(position).getId());
                startActivity(intent);
            }
        });
        showProgressDialog("请稍后");
        mSProxy.Method("QueryFeedBackType");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("意见反馈");
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel event) {
        // No caller filter here, so any QueryFeedBackType reply is handled.
        if (event.flag.equals(C.message.getSuccessFlag("QueryFeedBackType"))) {
            closeProgressDialog();
            PackageModel model = event.getData();
            if (model.code == 0) {
                mTypes.clear();
                // A successful reply with no records leaves the list empty instead of keeping old
                // rows.
                if (!model.isNullRecord && model.getData() != null) {
                    mTypes.addAll((List<FeedBackType>) model.getData());
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(model.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QueryFeedBackType"))) {
            closeProgressDialog();
            // A transport failure also closes the dialog, so it never stays up after a reply of
            // either kind.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
