/*
 * Inflates the service tab and opens one activity for each of its three rows. xUtils' @OnClick
 * binds the three row ids to onClick, which picks the activity by the tapped view's id.
 */
package com.fennovel.app.yunche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.yunche.activity.AfterSaleActivity;
import com.fennovel.app.yunche.activity.QeryFluxActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The service tab of MainActivity ("服务"): a row for each service screen, after-sale, flux query
 * and lost-car report (which leads on to the report's steps and its history).
 */
public class ServiceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("服务");
        // Hides the system left button, so the tab shows no back button in its navigation bar.
        getNavigation().setHiddenSysLeftButton();
    }

    /**
     * An id added to this list also needs its own case in the switch; otherwise the tap is bound
     * but opens nothing.
     */
    @OnClick({R.id.service_after_sale, R.id.service_flux, R.id.service_lost})
    public void onClick(View view) {
        // The switch has no default, so a view id without a case is ignored.
        switch (view.getId()) {
            case R.id.service_after_sale:
                startActivity(AfterSaleActivity.class);
                break;
            case R.id.service_flux:
                startActivity(QeryFluxActivity.class);
                break;
            case R.id.service_lost:
                startActivity(ReportCarLosedActivity.class);
                break;
        }
    }
}
