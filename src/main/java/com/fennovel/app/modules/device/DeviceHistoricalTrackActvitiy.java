/*
 * Lists a device's recorded trips page by page and opens a chosen trip in DeviceCheckActivity.
 * Paging runs through mPageHelper: calling reset and then nextPage restarts from page one, and the
 * helper's callback onNextPage sends a GetSegmentPageList request for mImei through mSProxy. The
 * reply comes back as an EventBus event on the main thread and is routed to doOnSucc or doOnFail,
 * which report back to the helper with pageDone or pageFail. Page one replaces the whole list and
 * drives the full-screen LoadingView, while later pages are appended and report problems by toast.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.SegmentPageList;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HistoricalTrackAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_device_segment)
public class DeviceHistoricalTrackActvitiy extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    @ViewInject(R.id.views_nav_menu_btn)
    ImageButton btnReturn;

    @ViewInject(R.id.segment_listview)
    PullToRefreshListView mSegmentListView;

    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;

    /**
     * Stays empty when the intent has no usable "imei" extra, and is then sent as-is in every
     * request.
     */
    private String mImei = "";
    private HistoricalTrackAdapter mAdapter;
    private PageHelper mPageHelper;
    /**
     * Holds only the page most recently returned by the server; the adapter keeps the rows
     * gathered so far.
     */
    private List<SegmentPageList> mSegmentPageList = new ArrayList<SegmentPageList>();

    /**
     * Taken from the "devicename" extra and may be null; it is passed on unchanged to
     * DeviceCheckActivity.
     */
    private String vehicleName = "";

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.historical_track));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initView so that this activity is subscribed before any page request
        // can be answered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        String tmpStr = getIntent().getStringExtra("imei");
        if (!TextUtils.isEmpty(tmpStr)) {
            mImei = tmpStr;
        }
        vehicleName = getIntent().getStringExtra("devicename");
        initView();
    }

    private void initView() {
        // Converts 10 dp to pixels for the gap between rows.
        mSegmentListView.getRefreshableView().setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10));
        mSegmentListView.getRefreshableView().setOnScrollListener(this);
        mAdapter = new HistoricalTrackAdapter(this, null);
        mSegmentListView.setOnItemClickListener(this);
        mSegmentListView.setAdapter(mAdapter);
        // BOTH enables pull-down from the header and pull-up from the footer, and onRefresh tells
        // the two apart.
        mSegmentListView.setMode(PullToRefreshBase.Mode.BOTH);
        mSegmentListView.setOnRefreshListener(this);
        mCommonLoadingView.setNetworkRetryListener(this);
        mCommonLoadingView.setVisibility(View.VISIBLE);
        // The loading view covers the list until the first page answers; onResume starts that
        // first load.
        mCommonLoadingView.showLoadingView();
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void onEventMainThread(EventBusModel eventBusModel) {
        // A success reply is accepted only when it carries this screen's caller tag, while a
        // failure reply is matched on the flag alone.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetSegmentPageList"))
                && eventBusModel.caller.equals("DeviceHistoricalTrackActvitiy.onNextPage")) {
            PackageModel packageModel = eventBusModel.getData();
            // A code-0 reply with no records goes to doOnFail with the model, which gives the
            // no-result view on page one or a "no more data" toast later. A non-zero code is
            // passed as null and handled like a network error.
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    mSegmentPageList = (List<SegmentPageList>) packageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(packageModel);
                }
            } else {
                doOnFail(null);
            }
            // Closes the pull header or footer after every matched reply, whatever its outcome.
            if (mSegmentListView != null)
                mSegmentListView.onRefreshComplete();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetSegmentPageList"))) {
            if (mSegmentListView != null)
                mSegmentListView.onRefreshComplete();
            // The view is hidden and then shown again only for page one, so on later pages the
            // rows already loaded stay visible.
            mCommonLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNetworkError();
            }
            // pageFail lets the page helper step back so the same page is requested again on the
            // next load; it runs after the page-1 check above.
            mPageHelper.pageFail();
        }
    }

    /**
     * On page one the outcome is shown full-screen; on later pages the rows already shown are kept
     * and the outcome is explained by a toast. pageFail runs in every case, so the failed page is
     * not counted as loaded.
     */
    private void doOnFail(PackageModel<List<SegmentPageList>> packageModel) {
        if (this.mPageHelper.getCurPageIdx() == 1) {
            mCommonLoadingView.setVisibility(View.VISIBLE);
            if (packageModel == null) {
                mCommonLoadingView.showNetworkError();
            } else {
                mCommonLoadingView.showNoResultData();
            }
        } else {
            if (packageModel == null)
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            else if (packageModel.code == 0)
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            else
                ToastUtil.showToast(this, packageModel.code);
        }


        this.mPageHelper.pageFail();
    }

    /**
     * Page one replaces the adapter contents, so a refresh does not duplicate rows; later pages
     * append. The page size goes to pageDone. For example, an empty page one shows the no-result
     * view and reports 0.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mSegmentPageList.size() == 0) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mSegmentPageList);
                mCommonLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mSegmentPageList);
        }
        this.mPageHelper.pageDone(mSegmentPageList.size());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isLastItemVisible(view)) {
            if (mPageHelper.hasNextPage()) {
                // Shows the footer loading state before asking for the next page, so scrolling to
                // the bottom loads more rows without a manual pull.
                mSegmentListView.setAutoPullUpLoading(true);
                mPageHelper.nextPage();
            }
        }
    }

    /**
     * Compares the last visible position with the last index. With getCount 12, a last visible
     * position of 11 returns true and 9 returns false.
     */
    private boolean isLastItemVisible(AbsListView view) {
        int bottomPosition = view.getLastVisiblePosition();
        int itemCount = view.getCount() - 1;
        return bottomPosition == itemCount ? true : false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions run one ahead of the adapter list, so position 1 reads list index 0. The
        // coordinates are turned into text by joining them with "" before they go to the Segment
        // setters.
        List<SegmentPageList> list = mAdapter.getList();
        Bundle b = new Bundle();
        Segment segment = new Segment();
        segment.setAvgSpeed(list.get(position - 1).getAvgSpeed());
        segment.setDistance(list.get(position - 1).getDistance());
        segment.setStartTime(list.get(position - 1).getStartTime());
        segment.setEndTime(list.get(position - 1).getEndTime());
        segment.setStartLat("" + list.get(position - 1).getStartLat());
        segment.setStartLng("" + list.get(position - 1).getStartLng());
        segment.setEndLat("" + list.get(position - 1).getEndLat());
        segment.setEndLng("" + list.get(position - 1).getEndLng());
        segment.setImei(list.get(position - 1).getImei());
        segment.setDistance(list.get(position - 1).getDistance());
        b.putSerializable("segment", segment);
        b.putString("imei", list.get(position - 1).getImei());
        b.putString("devicename", list.get(position - 1).getImei());
        b.putString("icon", "");
        b.putString("score", "");
        b.putBoolean("isobd", false);
        // This second "devicename" put replaces the IMEI written above, so the target screen
        // receives vehicleName.
        b.putString("devicename", vehicleName);
        startActivity(DeviceCheckActivity.class, b);
    }

    @Override
    public void onNextPage(int pageNo, int pageSize) {
        // With no logged-in user or user id, no request is sent and no reply event follows.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetSegmentPageList", mImei, pageNo + "", pageSize + "");
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pulling the header restarts from page one. Pulling the footer when there is no next page
        // shows a toast and closes the footer at once, because no request will come back to close
        // it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mSegmentListView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
