/*
 * Shows a device's mileage statistics: a total distance, plus a line chart of daily kilometres
 * with a detail panel for one selected day. onCreate asks the service proxy for the total mileage
 * and for the current month's track summary, and the replies come back through EventBus into
 * onEventMainThread. dealData gathers each month's daily records into mTrackList and keeps
 * requesting further months until three replies have arrived. It then turns the list into chart
 * entries whose x value is the list index. The x-axis formatter, the selection callback and the
 * detail panel all read mTrackList by that same index, so the list and the entries must stay
 * aligned.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Mileage;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.TrackSummary;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.widget.NoPaddingTextView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:里程数据统计
 */
@ContentView(R.layout.activity_tailing_data_statistics)
public class TailingDataStatisticsActivity extends BaseActivity implements OnChartGestureListener, OnChartValueSelectedListener {

    @ViewInject(R.id.lineChart)
    LineChart mLineChar;
    @ViewInject(R.id.ntv_count_mileage)
    NoPaddingTextView mNtvCountMileage;
    @ViewInject(R.id.ntv_ave_speed)
    NoPaddingTextView mNtvAveSpeed;
    @ViewInject(R.id.ntv_cost)
    NoPaddingTextView mNtvCost;
    @ViewInject(R.id.ntv_mileage)
    NoPaddingTextView mNtvMileage;
    @ViewInject(R.id.ntv_times)
    NoPaddingTextView mNtvTimes;
    @ViewInject(R.id.tv_cur_date)
    TextView tvCurDate;
    @ViewInject(R.id.tv_cost_unit)
    TextView tvCostUnit;
    @ViewInject(R.id.loading_view)
    LoadingView loadingView;

    private ArrayList<String> xValueList = new ArrayList<String>();

    private String mImei;
    private XAxis xAxis;
    private LineDataSet set1;
    /**
     * Counts the further months requested after the first; dealData stops once it reaches 2, so
     * three months are loaded in all.
     */
    private int mCount =0;
    /**
     * Year-month of the latest track summary request; dealData steps it before each further
     * request.
     */
    private String mYearMon;
    /**
     * Daily records of every loaded month, where position i holds the day drawn at x = i.
     */
    private List<TrackSummary.DetailBean> mTrackList = new ArrayList<>();
    private YAxis leftYAxis;
    private YAxis rightYaxis;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.data_statistics));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The IMEI from the launching intent is the key for both service requests.
        mImei = getIntent().getStringExtra("imei");
        getMileage(mImei);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoadingView();
        loadingView.setBackGroundDrawable(getResources().getDrawable(R.drawable.bg_data_statistics_linechart));
        // The chain of month requests starts from the current month.
        mYearMon = TimeUtils.getCurYearMon();
        getRideRecord(mYearMon);
        // Chart styling and formatters are set once here; data is attached later by dealData.
        intLineChart();
    }

    /**
     * The reply to this request is handled in onEventMainThread under the QueryTrackSummary
     * success flag.
     */
    private void getRideRecord(String date) {
        mSProxy.Method("QueryTrackSummary", mImei, date);
    }

    /**
     * Fills the detail panel for one day. A date with three dash-separated parts is shown as its
     * second and third parts followed by 月 and 日; any other date is shown unchanged.
     */
    private void setDataModule(TrackSummary.DetailBean detailBean) {
        String dateStr = detailBean.getDate();
        String[] strs = dateStr.split("-");
        if (strs.length == 3) {
            dateStr = strs[1] + "月" + strs[2] + "日";
        }
        String aveSpeed = detailBean.getAvgSpeed();
        int costTime = detailBean.getCost();
        int mileage = detailBean.getMileage();
        int times = detailBean.getTimes();
        // Mileage is converted with CalcUtils.metre2KiloMe before it is shown, matching the y
        // values of the chart entries.
        double countMile = CalcUtils.metre2KiloMe(mileage);
        String sCostTime = TimeUtils.secToTimes(costTime);
        String costTimeStr = "";
        String costTimeUnit = "秒";
        // The formatted time is split at its unit so that the number and the unit go to separate
        // views. Text containing 秒 keeps the part before 秒; otherwise the part before 分钟 is kept
        // and the unit label becomes 分钟.
        if(sCostTime.contains("秒")){
            costTimeStr = sCostTime.split("秒")[0];
        }else{
            costTimeStr = sCostTime.split("分钟")[0];
            costTimeUnit = "分钟";
        }

        mNtvAveSpeed.getTextView().setText(""+aveSpeed);
        mNtvCost.getTextView().setText(""+costTimeStr);
        tvCostUnit.setText(costTimeUnit);
        mNtvMileage.getTextView().setText(""+countMile);
        mNtvTimes.getTextView().setText(""+times);
        tvCurDate.setText(dateStr);
    }


    private void getMileage(String mImei) {
        mSProxy.Method("GetMileage", mImei);
    }

    /**
     * Receives service replies that EventBus delivers on the main thread and matches each one by
     * its success flag. A GetMileage reply updates the total only when its code is 0 and it
     * carries a record.
     */
    public void onEventMainThread(EventBusModel data) {
        if (data.flag.equals(C.message.getSuccessFlag("GetMileage"))) {
            if (data.getCode() == 0) {
                PackageModel resultObj = data.getData();
                // Empty records are ignored. For QueryTrackSummary an empty or failed month is passed
                // on as null, so the chain of month requests still continues.
                if (!resultObj.isNullRecord) {
                    Mileage mileage = (Mileage) resultObj.getData();
                    setTotalDistiance(mileage.totalDistiance);
                }
            }
        }
        // Each of the three branches calls dealData so that the month counter always advances;
        // only a non-empty reply adds records.
        if (data.flag.equals(C.message.getSuccessFlag("QueryTrackSummary"))) {
            if (data.getCode() == 0) {
                PackageModel resultObj = data.getData();
                if (!resultObj.isNullRecord) {
                    dealData(resultObj);
                } else {
                    dealData(null);
                }
            } else {
                dealData(null);
            }
        }


    }

    /**
     * Merges one month's records, then either requests another month or draws the chart. Records
     * are inserted at the front of mTrackList, so each later reply's days come before those
     * already held. On the three replies mCount is 0, 1 and 2: the first two trigger a request,
     * and the third builds the chart.
     */
    private void dealData(PackageModel resultObj) {
        if (resultObj != null) {
            TrackSummary trackSummary = (TrackSummary) resultObj.getData();
            List<TrackSummary.DetailBean> detail = trackSummary.getDetail();
            mTrackList.addAll(0,detail);
        }
        if(mCount<2){
            mCount ++;
            // Steps mYearMon by one month from the last requested month before asking again.
            mYearMon = TimeUtils.getAroundCurYearMon(mYearMon, true, 1);
            getRideRecord(mYearMon);
        }else{
            ArrayList<Entry> mEntries = new ArrayList<>();
            // x is the list index, not the day number, so the axis stays continuous across month
            // boundaries; the formatter maps the index back to a day.
            for(int i=0;i<mTrackList.size();i++){
                TrackSummary.DetailBean detailBean = mTrackList.get(i);
                float m = (float) CalcUtils.metre2KiloMe(detailBean.getMileage());
                mEntries.add(new Entry(i,m));
            }
            // With no records at all, a zero placeholder for today goes into both the list and the
            // entries. This gives the chart, the detail panel and the final highlight one point to
            // use. Its day number is the third dash-separated part of the current date.
            if(mEntries.size()<=0){
                try {
                    String dateStr = TimeUtils.getCurDate();
                    String [] strs = dateStr.split("-");
                    String dayStr = strs[2];
                    TrackSummary.DetailBean detailBean = new TrackSummary.DetailBean();
                    detailBean.setAvgSpeed("0");
                    detailBean.setCost(0);
                    detailBean.setMileage(0);
                    detailBean.setTimes(0);
                    detailBean.setDate(dateStr);
                    detailBean.setDayNum(Integer.valueOf(dayStr));
                    mTrackList.add(detailBean);
                    mEntries.add(new Entry(0,0));
                }catch (Exception e){
                    loadingView.showNoResultData();
                    loadingView.setNoResultDataColor(getResources().getColor(R.color.tailing_data_statistics_txt));
                }
            }
            setLineChartData(mEntries);
            loadingView.setVisibility(View.GONE);
            // Highlighting the last entry selects the newest day, using data set 0.
            Entry entry = mEntries.get(mEntries.size() - 1);
            Highlight highlight = new Highlight(entry.getX(), entry.getY(), 0);
            mLineChar.highlightValue(highlight);
        }
    }

    /**
     * A null or empty distance string is shown as 0.
     */
    private void setTotalDistiance(String distiance) {
        String sToatalDistiance = TextUtils.isEmpty(distiance) ? "0" : distiance;
        mNtvCountMileage.getTextView().setText(sToatalDistiance + "");
    }

    private void intLineChart() {
        setLineChart();
    }

    /**
     * Sets chart behaviour, axes and formatters, but no data. Scaling is off, so the user moves
     * between days by dragging the fixed-width window that setLineChartData sets.
     */
    private void setLineChart() {
        mLineChar.setOnChartGestureListener(this);
        mLineChar.setOnChartValueSelectedListener(this);
        mLineChar.setDrawGridBackground(false);
        mLineChar.setDrawBorders(false);
        //设置描述
        mLineChar.getDescription().setEnabled(false);
        //可以触摸
        mLineChar.setTouchEnabled(true);
        //支持拖动
        mLineChar.setDragEnabled(true);
        //设置是否可以缩放(在X轴或Y轴两个方向)
        mLineChar.setScaleEnabled(false);
        //如果两个轴上的缩放被禁用，可以使用它分离缩放。
        mLineChar.setPinchZoom(true);
        //获取x轴对象y轴对象
        xAxis = mLineChar.getXAxis();
        leftYAxis = mLineChar.getAxisLeft();
        rightYaxis = mLineChar.getAxisRight();
        //设置x轴的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //统一做最小值处理
        xAxis.setAxisMinimum(0f);
        // A granularity of 1 keeps x labels on whole indices, which the formatter maps to records.
        xAxis.setGranularity(1f);
        //则对于y轴就可以设置统一做最小值处理(一般设置小于最小数据就可以了)
        leftYAxis.setAxisMinimum(0f);
        rightYaxis.setAxisMinimum(0f);
        //设置x轴不绘制网格线
        xAxis.setDrawGridLines(false);
        //右边y周不显示
        rightYaxis.setEnabled(false);

        leftYAxis.setAxisLineColor(getResources().getColor(R.color.left_axis_color));
        xAxis.setGranularity(1f);
        //重绘X轴上的显示内容
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int position = new Float(value).intValue();
                String result = "" + position;
                if (position>=0 && position<mTrackList.size()) {
                    if(mTrackList.size()>position){
                        TrackSummary.DetailBean detailBean = mTrackList.get(position);
                        result= ""+detailBean.getDayNum();
                    }

                } else {
                    result = "";
                }
                return result;

            }
        });
        leftYAxis.setGridColor(getResources().getColor(R.color.gide_line));
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                LogUtil.v("setLineChart", value + "");
                // Left-axis labels show one decimal place followed by km.
                return String.format("%.1f", value) + "km";
            }
        });
        leftYAxis.setTextColor(getResources().getColor(R.color.leftText));
        xAxis.setTextColor(getResources().getColor(R.color.leftText));
        // Forces exactly five labels, spread evenly from the axis minimum to the maximum.
        leftYAxis.setLabelCount(5, true);
    }

    /**
     * Attaches the entries, then scrolls to the newest day and shows its details. mTrackList must
     * hold as many items as there are entries, because the last entry's position is used to pick
     * the record for the detail panel.
     */
    private void setLineChartData(List<Entry> yValues) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < yValues.size(); i++) {
            values.add(yValues.get(i));
        }
        setData(values);

        mLineChar.animateX(500);
        mLineChar.invalidate();
        //隐藏图例
        Legend l = mLineChar.getLegend();
        l.setEnabled(false);
        // The maximum is one past the last index; for example, 30 entries at x 0 to 29 give a
        // maximum of 30, which leaves room after the final point.
        xAxis.setAxisMaximum(yValues.size());
        // At most 8 x units are visible at once, and moving the view to the end shows the newest
        // days first.
        mLineChar.setVisibleXRange(0, 8);
        mLineChar.moveViewToX(yValues.size());
        setDataModule(mTrackList.get(yValues.size() - 1));
        setMarkerView();
    }

    /**
     * Reuses the chart's first data set when one exists and swaps only its values, so its styling
     * is kept; otherwise it builds and styles a new set.
     */
    private void setData(ArrayList<Entry> values) {

        if (mLineChar.getData() != null &&
                mLineChar.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mLineChar.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mLineChar.getData().notifyDataChanged();
            mLineChar.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "年度总结报告");
            // Cubic Bezier mode with an intensity of 0.15 draws a smoothed curve through the daily
            // points.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.15f);

            //虚线设置
            set1.enableDashedLine(10f, 0, 0);
            //高亮虚线设置
            set1.enableDashedHighlightLine(10f, 0, 0);

            //设置线与圆点设置颜色
            set1.setColor(getResources().getColor(R.color.line));
            set1.setHighLightColor(getResources().getColor(R.color.high_line));
            set1.setLineWidth(2f);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setHighlightEnabled(true);
            //设置圆点半径
            set1.setCircleRadius(4f);
            //设置圆点颜色
            set1.setCircleColor(getResources().getColor(R.color.circleHole));
            set1.setDrawCircleHole(true);

            set1.setCircleHoleRadius(2f);
            set1.setCircleColorHole(getResources().getColor(R.color.circle));

            set1.setValueTextSize(9f);
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                    // Value labels on the points use two decimal places.
                    return String.format("%.2f", value);
                }
            });
            set1.setValueTextColor(getResources().getColor(R.color.circleValue));
            set1.setDrawFilled(true);
            // set the line to be drawn like this "- - - - - -"
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            // Drawable fills are used only on API 18 or later; older versions get a solid black
            // fill.
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = getResources().getDrawable(R.drawable.fade_blue);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            mLineChar.setData(data);
            mLineChar.highlightValue(values.get(values.size() - 1).getX(), values.get(values.size() - 1).getY(), values.size() - 1);
        }

    }

    /*************************
     * 设置折线图填充区背景
     ******************************/
    public void setChartFillDrawable(Drawable drawable) {
        // Replaces the fill of the first data set, and does nothing until data has been set.
        if (mLineChar.getData() != null && mLineChar.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) mLineChar.getData().getDataSetByIndex(0);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillDrawable(drawable);
            mLineChar.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no further replies reach this activity; the list and the counter
        // are reset along with it.
        EventBus.getDefault().unregister(this);
        mTrackList.clear();
        mCount = 0;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        float x = e.getX();
        // The entry's x is its index in mTrackList, so a selected point maps straight back to its
        // record; the size check skips any point without a record.
        int position = (int) new Float(x).longValue();
        if(mTrackList.size()>position){
            TrackSummary.DetailBean detailBean = mTrackList.get(position);
            setDataModule(detailBean);
        }
    }

    @Override
    public void onNothingSelected() {

    }

    public void setMarkerView() {
        // A new marker is made each time data is set and replaces the earlier one on the chart.
        LineChartMarkView markerView = new LineChartMarkView(this, xAxis.getValueFormatter());
        markerView.setChartView(mLineChar); // For bounds control
        mLineChar.setMarker(markerView);
        mLineChar.invalidate();
    }


    /**
     * Popup drawn over the highlighted point, showing its y value with two decimals and km.
     */
    class LineChartMarkView extends MarkerView {
        private TextView tvDate;
        private IAxisValueFormatter xAxisValueFormatter;
        private TextView tvValue;

        DecimalFormat df = new DecimalFormat(".00");

        public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter) {
            super(context, R.layout.layout_markview);
            this.xAxisValueFormatter = xAxisValueFormatter;
            tvValue = (TextView) findViewById(R.id.tv_mark);
        }

        // 每次Marker被重绘的时候被调用
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            float fVal = e.getY();
            String strVal = String.format("%.2f", fVal);
            tvValue.setText(strVal+"km");
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the marker left by half its width and up by its full height, so it sits
            // centred above the point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

    }
}
