/*
 * Lets the user pick a birthday on a date wheel and saves it together with the rest of the
 * profile. onCreate reads a MineInfo from the "mineInfo" extra, shows its birthday and turns that
 * year-month-day text into the wheel's start date. It then opens the picker limited to 1 January
 * 1900 through the current moment. Each wheel change rewrites the shared field data and the label,
 * and the submit button sends data with the other profile fields through "EditSystemUserInfo". A
 * success reply with code 0 closes the screen.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.acticity_select_birthday)
public class BirthdaySelectActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    public static final int CODE_SELECT_DATA = 202;

    @ViewInject(R.id.tvBirthday)
    TextView tvBirthday;

    /**
     * Birthday as year-month-day text with '-' separators; it is parsed for the wheel's start
     * date, rewritten on each wheel change and sent on submit.
     */
    String data;

    private TimePickerDialog timePickerView;
    private MineInfo mineInfo;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改生日");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mineInfo = ((MineInfo) getIntent().getSerializableExtra("mineInfo"));
        // With no MineInfo the birthday is the empty string, which skips the parsing below and
        // leaves the wheel on today.
        String birthDay = mineInfo == null ? "" : mineInfo.getBirthDay();
        this.data = birthDay;
        tvBirthday.setText(birthDay);

        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes every field, so the start date carries only the year, month and day set
        // below and no time of day.
        calendar.clear();

        Date date = new Date();
        if (data != null && !"".equals(data)) {
            // For "1990-05-07" the parts are "1990", "05" and "07"; Calendar months start at 0, so
            // month 5 is stored as 4.
            String[] split = data.split("-");
            calendar.set(Calendar.YEAR, Integer.valueOf(split[0]));
            calendar.set(Calendar.MONTH, Integer.valueOf(split[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(split[2]));
            date = calendar.getTime();
        }
        Calendar calendarMin = Calendar.getInstance();
        // Month 0 is January; set leaves the time of day from getInstance in place.
        calendarMin.set(1900, 0, 1);

        timePickerView = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setCyclic(true)
                .setMinMillseconds(calendarMin.getTimeInMillis())
                .setMaxMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(date.getTime()).build();
        // The picker opens at once on entry; tapping the birthday text reopens it under the same
        // "all" tag.
        timePickerView.show(getSupportFragmentManager(), "all");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @OnClick({R.id.btSubmit, R.id.tvBirthday})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                // Without a profile there are no other fields to send, so submit does nothing.
                if (mineInfo == null) {
                    break;
                }
                // Every field but the birthday is sent back as it came in, and the birthday is
                // whatever data holds at this moment.
                mSProxy.Method("EditSystemUserInfo", mineInfo.getUserName(), mineInfo.getHeadImage(), mineInfo.getSex(), data, mineInfo.getRealUserName());
                break;
            case R.id.tvBirthday:
                timePickerView.show(getSupportFragmentManager(), "all");
                break;
        }

    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Date date = new Date(millseconds);
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDay();
        // Only shows a toast; data and the label are changed only in onChangeListner.
        showToast(year + "==" + month + "===" + day);

    }

    @Override
    public void onChangeListner(int year, int month, int day) {
        String tmp_month = month + "";
        String tmp_day = day + "";
        // Values below 10 get a leading zero: year 1990, month 5, day 7 give "1990-05-07" and the
        // label "1990年05月07日", while 12 stays "12".
        data = year + "-" + (tmp_month.length() == 1 ? "0" + month : "" + month + "") + "-" + (tmp_day.length() == 1 ? "0" + day : "" + day + "");
        tvBirthday.setText(year + "年" + (tmp_month.length() == 1 ? "0" + month : "" + month + "") + "月"
                + (tmp_day.length() == 1 ? "0" + day : "" + day + "") + "日");
    }

    public void onEventMainThread(EventBusModel data) {
        if (data.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            if (data.getCode() == 0) {
                // The server's message is shown and the screen closes only when the code is 0; any
                // other code keeps the screen open.
                showToast(data.getData().msg);
                finish();
            } else {
                showToast(data.getData().msg);
            }
        } else if (data.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            // The failure branch also reads msg from the reply's data to show its toast.
            showToast(data.getData().msg);
        }

    }
}
