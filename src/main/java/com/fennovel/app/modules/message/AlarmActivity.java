/*
 * Shows a paged, searchable alarm list and lets the user delete selected alarms or clear them all.
 * Each load goes through PageHelper: reset plus nextPage calls back onNextPage, which sends a
 * GetAlarmInfo request with the page index, page size and keyword. Replies come back as EventBus
 * events on the main thread. onEventMainThread sends them to doOnSucc or doOnFail, which fill the
 * adapter and the loading view and then report back to PageHelper. The same handler also takes
 * delete replies and push arrivals, and both of those reload from page 1.
 */
package com.fennovel.app.modules.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.device_alarm_page)


public class AlarmActivity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    private AlertDialog mDialog;
    /**
     * Holds only the most recently received page, not everything shown; the full list lives in the
     * adapter (getList). The delete button checks it before toggling selection mode.
     */
    private List<AlarmInfo> mAlarmInfoList;
    private AlarmFragmentAdapter mAdapter;

    private PageHelper mPageHelper;
    private LoadingView mLoadingView;
    private PullToRefreshListView mRefreshView;

    private EditText mSearchText;
    /**
     * Sent with every page request; starts empty and is replaced by the "imei" extra or by
     * search().
     */
    private String keyword = "";
    /**
     * Its visibility doubles as the selection-mode flag read by onItemClick and onClick.
     */
    private View contralBar;
    private TextView tvDelete;
    private TextView tvClear;
    private View mDeleteLl;

    @ViewInject(R.id.ibBack)
    ImageButton ibBack;

    @ViewInject(R.id.viewAllAlarm)
    View viewAllAlarm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any request goes out, since every reply arrives through
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        closeRedPoint();
        // When opened for one device, its IMEI becomes the keyword so every page request is
        // filtered to it, and the all-alarms view is hidden.
        if (getIntent().getStringExtra("imei") != null) {
            keyword = getIntent().getStringExtra("imei");
            getNavigation().setVisibility(View.VISIBLE);
            viewAllAlarm.setVisibility(View.GONE);
        }

        initView();
    }

    @Override
    public void initNavigationBar() {
        if (keyword != null)
            getNavigation().setNavTitle("告警列表");
        else
            getNavigation().setNavTitle("");
    }

    private void initView() {


        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mSearchText = (EditText) findViewById(R.id.common_search_text);
        mSearchText.setHint("请输入IMEI号后5位或设备名称");
        contralBar = findViewById(R.id.device_alarm_delete_contral_bar);
        findViewById(R.id.common_filtrate).setOnClickListener(this);
        mDeleteLl = findViewById(R.id.common_delete_ll);
        findViewById(R.id.common_delete).setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.device_alarm_delete_contral_delete);
        tvDelete.setText(mLanguageUtil.getString("common_delete"));
        tvDelete.setOnClickListener(this);
        tvClear = (TextView) findViewById(R.id.device_alarm_delete_contral_clear);
        tvClear.setText(mLanguageUtil.getString("common_emptied_text"));
        tvClear.setOnClickListener(this);
        // The adapter starts empty; doOnSucc fills it once page 1 arrives.
        mAdapter = new AlarmFragmentAdapter(this, null, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH allows pull-down to reload and pull-up to load more; onRefresh tells the two apart.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mSearchText.setOnEditorActionListener(listener);
        ibBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens here rather than in onCreate, so each return to this screen, such as
        // from the filter or detail screen, reloads from page 1.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Either the keyboard's search action or a hardware Enter key runs the search;
            // returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        }
    };

    public void onEventMainThread(EventBusModel model) {
        // Only GetAlarmInfo replies tagged with this caller are handled, so replies for other
        // callers are ignored.
        if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo")) && model.caller.equals("AlarmActivity.onNextPage")) {
            PackageModel result = (PackageModel) model.getData();
            if (result.code == 0) {
                // Code 0 with isNullRecord means an empty result. It goes to doOnFail with the
                // result, so page 1 shows no data and later pages show a "no more" toast.
                if (!result.isNullRecord) {
                    mAlarmInfoList = (List<AlarmInfo>) result.getData();
                    doOnSucc();
                } else {
                    doOnFail(result);
                }
            } else {
                // A non-zero code is handled like a network failure, with a null result.
                doOnFail(null);
            }
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
            mLoadingView.setVisibility(View.GONE);
            // Checked before pageFail: page 1 means nothing is on screen, so the full-page network
            // error is shown; later pages keep the list.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
        // This check is separate from the one above, so every event is also tested against the
        // delete and push handlers.
        if (model.flag.equals(C.message.getSuccessFlag("DeleteAlarms"))) {
            PackageModel result = (PackageModel) model.getData();
            // Only a successful delete reloads from page 1; the toast reports the result code
            // either way.
            if (result.code == 0) {
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
            showToast(RetCode.getCodeMsg(this, result.code));
            closeProgressDialog();
        } else if (model.flag.equals(C.message.getFailureFlag("DeleteAlarms"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_network_none"));
        }
        // A push-arrival event reloads from page 1. closeRedPoint posts a type 4 event with the
        // same flag and caller, which this type 3 check ignores, so the reload does not loop.
        if (model.type == 3 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            closeRedPoint();
            mRefreshView.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    private void doOnSucc() {
        // Page 1 replaces the adapter contents and later pages append. An empty page 1 shows the
        // no-data state and leaves the adapter untouched.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mAlarmInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mAlarmInfoList);
        }
        // The received item count is handed to PageHelper only after the adapter has been updated.
        mPageHelper.pageDone(mAlarmInfoList.size());
    }

    private void doOnFail(PackageModel result) {
        // On page 1 the failure takes over the list area: a null result shows the network error
        // and an empty result shows no data. Later pages keep the list and only show a toast.
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (result == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (result == null) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (result.code == 0) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(this, result.code);
            }
        }
        // pageFail is reached on every path through this method.
        mPageHelper.pageFail();
    }

    private void closeRedPoint() {
        // Acts only while the global push flag is set, and clears the flag first. It then tells
        // other subscribers with a type 4 event and removes all notifications this app has posted.
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel eventBusModelM = new EventBusModel(4);
            eventBusModelM.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModelM.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModelM);
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // Without a logged-in user that has an id, no request is sent, so no reply arrives and the
        // loading view stays as it was.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
            mSProxy.Method("GetAlarmInfo", "" + pageIdx, "" + pageSize, keyword);
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // With no further page, no request goes out, so the refresh is ended here; otherwise
            // the footer would stay in its loading state.
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap toggles the row's selection instead of opening details.
        if (contralBar.getVisibility() == View.VISIBLE) {
            // the list has a header row, so adapter positions are shifted by one
            onSelectClick(position - 1);
            return;
        }
        AlarmInfo alarmInfo = (AlarmInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm", alarmInfo);
        // Details open only when both coordinates are present and not "0"; for example, a lat of
        // "0" makes the tap do nothing.
        if (alarmInfo.lat != null && !"".equals(alarmInfo.lat) && !"0".equals(alarmInfo.lat) && alarmInfo.lng != null && !"".equals(alarmInfo.lng) && !"0".equals(alarmInfo.lng))
            startActivity(AlarmDetailActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_delete:
                // Selection mode toggles only when the last received page has items.
                if (mAlarmInfoList != null && mAlarmInfoList.size() > 0) {
                    if (contralBar.getVisibility() == View.GONE) {
                        contralBar.setVisibility(View.VISIBLE);
                        mAdapter.showSelect(true);
                    } else {
                        contralBar.setVisibility(View.GONE);
                        mAdapter.showSelect(false);
                    }
                }
                break;
            case R.id.common_filtrate:
                startActivity(FiltrateActivity.class);
                break;
            case R.id.device_alarm_delete_contral_clear:
                deleteAlarms("");
                break;
            case R.id.device_alarm_delete_contral_delete:
                // Ids of selected rows across all loaded pages are joined, each followed by a
                // comma; selected ids 7 and 9 give "7,9,".
                StringBuffer alarmIds = new StringBuffer();
                List<AlarmInfo> data = mAdapter.getList();
                for (AlarmInfo alarmInfo : data) {
                    if (alarmInfo.isSelect) {
                        alarmIds.append(alarmInfo.id + ",");
                    }
                }
                if (alarmIds.length() == 0) {
                    showToast(mLanguageUtil.getString("unselect_alarm_hint"));
                } else {
                    deleteAlarms(alarmIds.toString());
                }
                break;
            case R.id.ibBack:
                finish();
                break;
        }
    }

    // an empty id list clears all alarms
    private void deleteAlarms(final String alarmIds) {
        // The request is sent only after the user confirms, and the prompt differs for clearing
        // everything versus deleting the selection. The reply is handled in onEventMainThread
        // under DeleteAlarms.
        mDialog = new AlertDialog.Builder(this)
                .setMessage(alarmIds.isEmpty() ? mLanguageUtil.getString("common_confirm_empty_2") : mLanguageUtil.getString("is_sure_delete"))
                .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(mLanguageUtil.getString("common_wait_text"));
                        mDialog.dismiss();
                        // The current user's orgId is sent along with the id list.
                        mSProxy.Method("DeleteAlarms", alarmIds, "" + GlobalData.getUser().orgId);
                    }
                })
                .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * position indexes the adapter's list and has already been shifted by onItemClick. Rows with a
     * non-empty account cannot be selected, so taps on them are ignored.
     */
    public void onSelectClick(int position) {
        AlarmInfo alarmInfo = (AlarmInfo) mAdapter.getList().get(position);
        if (alarmInfo.account == null || alarmInfo.account.isEmpty()) {
            alarmInfo.isSelect = !alarmInfo.isSelect;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void search() {
        KeyBoardUtils.closeKeybord(mSearchText, this);
        // The trimmed text replaces keyword, so an empty box searches with an empty keyword. Page
        // 1 then reloads behind the loading view.
        keyword = mSearchText.getText().toString().trim();
        mPageHelper.reset();
        mPageHelper.nextPage();

        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More data also loads when the scroll state changes with the last row visible, not only
        // when the footer is pulled.
        if (isLastItemVisible(view)) {
            if (mPageHelper.hasNextPage()) {
                mRefreshView.setAutoPullUpLoading(true);
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView view) {
        // True when the last visible position is the final index; with 20 rows that is position
        // 19.
        return (view.getLastVisiblePosition() == view.getCount() - 1);
    }
}
