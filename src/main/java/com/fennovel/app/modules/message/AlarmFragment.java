/*
 * Shows the paged alarm list with keyword search, a multi-select delete mode and a clear-all
 * action, and opens AlarmDetailActivity for a tapped alarm. PageHelper drives paging: reset()
 * followed by nextPage() reloads from page 1, and nextPage() ends in onNextPage, which sends
 * "GetAlarmInfo" through mSProxy. Results come back as EventBus events in onEventMainThread,
 * matched by flag and caller. doOnSucc and doOnFail apply them to the adapter and loading view,
 * then report back to PageHelper. Delete results and push notices arrive on the same event path.
 */
package com.fennovel.app.modules.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AlarmFragment extends BaseFragment implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener,
        View.OnClickListener, AbsListView.OnScrollListener {
    private PullToRefreshListView mRefreshView;
    private LoadingView mLoadingView;

    private PageHelper mPageHelper;
    private List<AlarmInfo> mAlarmInfoList;
    private AlarmFragmentAdapter mAdapter;

    private EditText mSearchText;
    private String keyword = "";

    private View contralBar;
    private TextView tvDelete, tvClear;
    private View mDeleteLl;
    private AlertDialog mDialog;

    /**
     * A search IME action or an Enter key event runs search; returning true consumes the action,
     * and any other key is left to the EditText.
     */
    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 当按了搜索之后关闭软键盘
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events still arrive while the fragment
        // is hidden.
        EventBus.getDefault().register(this);
        closeRedPoint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_alarm_page, container, false);

        mLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) view.findViewById(R.id.common_listview);
        ((ListView) mRefreshView.getRefreshableView()).setDividerHeight(0);
        // The raw list's scroll listener drives automatic loading in onScrollStateChanged,
        // separate from the pull-up gesture.
        mRefreshView.getRefreshableView().setOnScrollListener(this);

        mSearchText = (EditText) view.findViewById(R.id.common_search_text);
        mSearchText.setHint("请输入IMEI号后5位或设备名称");
        contralBar = view.findViewById(R.id.device_alarm_delete_contral_bar);
        View filtrate = view.findViewById(R.id.common_filtrate);
        filtrate.setOnClickListener(this);

        mDeleteLl = view.findViewById(R.id.common_delete_ll);
        View delete = view.findViewById(R.id.common_delete);
        delete.setOnClickListener(this);

        tvDelete = (TextView) view.findViewById(R.id.device_alarm_delete_contral_delete);
        tvDelete.setText(mLanguageUtil.getString("common_delete"));
        tvDelete.setOnClickListener(this);

        tvClear = (TextView) view.findViewById(R.id.device_alarm_delete_contral_clear);
        tvClear.setText(mLanguageUtil.getString("common_emptied_text"));
        tvClear.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the keyword and selection mode are cleared, so the list reappears
        // unfiltered. Either way, the list is reloaded from page 1.
        if (hidden) {
            mSearchText.getText().clear();
            keyword = "";
            contralBar.setVisibility(View.GONE);
            mAdapter.showSelect(false);
        } else {
            closeRedPoint();
        }
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("main_alarm"));
        getNavigation().setHiddenSysLeftButton();
    }

    private void initView() {
        mAdapter = new AlarmFragmentAdapter(getActivity(), null, this);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH enables both gestures; onRefresh treats a header pull as a reload and a footer pull
        // as the next page.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mSearchText.setOnEditorActionListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, for example on return from FiltrateActivity or the detail screen, reloads
        // from page 1 with the current keyword.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel jgModel) {
        // A list success counts only when the caller is onNextPage. A failure flag is handled
        // whatever its caller.
        if (jgModel.flag.equals(C.message
                .getSuccessFlag("GetAlarmInfo"))
                && jgModel.caller.equals("AlarmFragment.onNextPage")) {
            PackageModel packageModle = jgModel.getData();
            if (packageModle.code == 0) {
                // Code 0 with isNullRecord is an empty result; doOnFail receives the package so it
                // can show "no data" rather than a network error.
                if (!packageModle.isNullRecord) {
                    mAlarmInfoList = (List<AlarmInfo>) packageModle.getData();
                    doOnSucc();
                } else {
                    doOnFail(packageModle);
                }
            } else {
                doOnFail(null);
            }
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
        } else if (jgModel.flag.equals(C.message
                .getFailureFlag("GetAlarmInfo"))) {
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
            mLoadingView.setVisibility(View.GONE);
            // Only a failure on page 1 shows the network error view, whose retry leads to
            // onNetworkRetryEvent.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }

        // delete
        if (jgModel.flag.equals(C.message
                .getSuccessFlag("DeleteAlarms"))) {
            PackageModel packageModle = jgModel.getData();
            // A successful delete reloads from page 1; the toast reports the message for the
            // returned code whether or not the delete succeeded.
            if (packageModle.code == 0) {
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
            showToast(RetCode.getCodeMsg(getActivity(), packageModle.code));
            closeProgressDialog();
        } else if (jgModel.flag.equals(C.message
                .getFailureFlag("DeleteAlarms"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_network_none"));
        }

        // A type-3 push event refreshes only while the fragment is shown. closeRedPoint posts the
        // same flag with type 4, which this check ignores.
        if (jgModel.type == 3
                && jgModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && jgModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            if (!isDetached() && !isHidden()) {
                closeRedPoint();
                mRefreshView.setRefreshing();
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
        }

    }

    /**
     * Page 1 replaces the adapter data, or shows the empty view for zero items; later pages are
     * appended. mAlarmInfoList keeps only the latest page, and the delete toggle checks that page.
     */
    private void doOnSucc() {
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
        mPageHelper.pageDone(mAlarmInfoList.size());
    }

    /**
     * On page 1 a null package means a network error and a non-null one means no results. On later
     * pages a toast says the operation failed, that there is no more data (code 0), or gives the
     * code's message.
     */
    private void doOnFail(PackageModel pm) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pm == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (pm == null) {
                ToastUtil.showToast(getActivity(), LanguageUtil
                        .getInstance().getString("version_operation_failed"));
            } else {
                if (pm.code == 0) {
                    ToastUtil.showToast(getActivity(), LanguageUtil.getInstance()
                            .getString("data_nomore"));
                } else {
                    ToastUtil.showToast(getActivity(), pm.code);
                }
            }
        }
        mPageHelper.pageFail();
    }

    /**
     * A pending push flag is cleared once. A type-4 event with the receiver flag goes out to other
     * subscribers, and all of the app's notifications are cancelled.
     */
    private void closeRedPoint() {
        if (GlobalData.isPush) {

            GlobalData.isPush = false;

            EventBusModel jgModel = new EventBusModel(4);
            jgModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            jgModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(jgModel);

            NotificationManager notificationManager = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int curPage, int pageSize) {
        // A request is sent only for a user with an id; orgId, page, page size and keyword go as
        // strings.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetAlarmInfo", GlobalData
                            .getUser().orgId + "", curPage + "",
                    pageSize + "", keyword);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // A header pull reloads from page 1. A footer pull with no next page completes the refresh
        // at once, since no request will arrive to complete it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString(
                        "data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In select mode a tap toggles selection instead of opening details. position - 1 turns
        // the list position into an adapter index, since one row comes before the data.
        if (contralBar.getVisibility() == View.VISIBLE) {
            onSelectClick(position - 1);
            return;
        }
        AlarmInfo alarm = (AlarmInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm", alarm);

        // Alarms whose lat or lng is null, empty or "0" do not open the detail screen.
        if (alarm.lat == null || "".equals(alarm.lat) || "0".equals(alarm.lat) || alarm.lng == null || "".equals(alarm.lng) || "0".equals(alarm.lng))
            return;

        startActivity(AlarmDetailActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_delete:
                // Select mode can be toggled only while the last loaded page has items.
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
            case R.id.device_alarm_delete_contral_delete:
                // Selected ids are joined with a trailing comma: ids 5 and 9 give "5,9,". An empty
                // result means nothing was selected, so no request is sent.
                StringBuffer msg = new StringBuffer();
                for (AlarmInfo alarm : mAdapter.getList()) {
                    if (alarm.isSelect)
                        msg.append(alarm.id + ",");
                }
                if (msg.length() == 0) {
                    showToast(mLanguageUtil.getString("unselect_alarm_hint"));
                    return;
                }
                deleteAlarms(msg.toString());
                break;
            case R.id.device_alarm_delete_contral_clear:
                // An empty id string means clear all; deleteAlarms shows the clear-all
                // confirmation text for it.
                deleteAlarms("");
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is sent until the user confirms. OK shows a progress dialog, which the DeleteAlarms
     * success or failure event closes.
     */
    private void deleteAlarms(final String alarmIds) {
        mDialog = new AlertDialog.Builder(getActivity()).setMessage(
                alarmIds.isEmpty() ? mLanguageUtil.getString("common_confirm_empty_2") : mLanguageUtil.getString("is_sure_delete")).setPositiveButton(
                mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(mLanguageUtil.getString("common_wait_text"));
                        mDialog.dismiss();
                        mSProxy.Method("DeleteAlarms", alarmIds, GlobalData.getUser().orgId + "");
                    }
                }).setNegativeButton(
                mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                    }
                }).show();
    }


    public void onSelectClick(int position) {
        AlarmInfo alarm = mAdapter.getList().get(position);
        // Alarms with a non-empty account cannot be selected; the tap is ignored.
        if (alarm.account != null && !alarm.account.isEmpty()) return;
        alarm.isSelect = !alarm.isSelect;
        mAdapter.notifyDataSetChanged();
    }

    private void search() {
        KeyBoardUtils.closeKeybord(mSearchText, getActivity());
        // The trimmed keyword stays in effect for every later page request until the fragment is
        // hidden.
        keyword = mSearchText.getText().toString().trim();
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling changes state with the last row visible and more pages left, the next
        // page loads without a pull gesture.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mRefreshView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    private boolean isLastItemVisible(AbsListView view) {
        // getCount includes the list's extra rows, so this is true only when the very last row is
        // on screen.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            return true;
        }
        return false;
    }

}
