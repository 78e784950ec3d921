/*
 * Shows a device's temperature history as a line chart, either one month by day or one year by
 * month. Three tab bars pick the mode, the year and the month; each choice updates selectedYear,
 * selectedMonth and yearMode, then asks HistoryFetcher for data by bluetooth id and a date string.
 * The result comes back through showHistory. showHistory turns each record into a chart point,
 * sizes the axes through configureChart, and either refills or creates the chart's single data
 * set. currentYearMonth is fixed at creation and limits which months the current year offers.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.galdavo.widget.mpandroidchar.charts.LineChart;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis.XAxisPosition;
import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.data.LineData;
import cn.com.galdavo.widget.mpandroidchar.data.LineDataSet;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;
import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.ILineDataSet;
import cn.com.galdavo.widget.mpandroidchar.listener.OnChartValueSelectedListener;
import cn.com.galdavo.widget.tablayout.CommonTabLayout;
import cn.com.galdavo.widget.tablayout.ViewFindUtils;
import cn.com.galdavo.widget.tablayout.entity.TabEntity;
import cn.com.galdavo.widget.tablayout.listener.OnTabSelectListener;
import cn.com.galdavo.widget.tablayout.listener.CustomTabEntity;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.HistoryView;
import com.galdavo.purification.presenter.HistoryFetcher;
import com.galdavo.purification.entity.AngelHistory;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.util.IntegerAxisFormatter;
import com.galdavo.purification.widget.ChartMarkerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryTemperActivity extends PurificationBaseActivity implements
        OnChartValueSelectedListener, HistoryView {
    /**
     * Read from the "btid" extra and passed to every fetch; it is null when the extra is absent.
     */
    private String bluetoothId;
    private HandlerThread handlerThread;
    private Context context = this;
    private Handler handler;

    private LineChart chart;

    private HistoryFetcher presenter;
    /**
     * True while the by-year tab is selected; showHistory then uses 12 X-axis slots instead of the
     * number of days in selectedMonth.
     */
    private boolean yearMode;
    /**
     * Holds [year, 1-based month] from onCreate; buildMonthTabs reads it, so it must be set before
     * that method is called.
     */
    private int[] currentYearMonth;    //当前的年月
    private int selectedYear;              //当前选择的年
    private int selectedMonth;           //当前选择的月

    private ArrayList<CustomTabEntity> selectTabData;   //按月、按年查看的切换标签
    private ArrayList<CustomTabEntity> yearTabData;       //近三年，从远至近
    private ArrayList<CustomTabEntity> monthTabData;       //所选年份的月份

    /**
     * buildYearTabs fills this in tab order, oldest first, so a yearTab position indexes it
     * directly.
     */
    private int[] recentYears;            //近三年的年
    private CommonTabLayout selectTab, yearTab, monthTab;

    /**
     * The line has no point circles and no value labels, and a selection draws only the vertical
     * highlight line.
     */
    private LineDataSet createDataSet(ArrayList<Entry> entries) {
        LineDataSet set = new LineDataSet(entries, "temp");
        set.setColor(ContextCompat.getColor(context, R.color.color_main));
        set.setLineWidth(1f);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(1.5f);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.color_gradient_blue1));
        return set;
    }

    /**
     * 初始化图表布局
     *
     * @param maxValue 最大的数据值
     */
    private void configureChart(int maxValue, int minValue, int xAxisCount) {
        // maxValue is clamped to 40..100, so 29 becomes 40 and 160 becomes 100.
        if (maxValue > 100) {
            maxValue = 100;
        } else if (maxValue < 40) {
            maxValue = 40;
        }

        // limit is the next multiple of 5 strictly above maxValue: 40 gives quotient 5 and limit
        // 45, 73 gives 11 and 75, and 100 gives 17 and 105; quotient + 1 Y labels are requested
        // below.
        int quotient = (maxValue - 20) / 5 + 1;
        int limit = 5 * quotient + 20;

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaximum(limit);
        // minValue is used as given; the no-data path passes 100, so that axis spans 100 to 105.
        leftAxis.setAxisMinimum(minValue);
        leftAxis.setSpaceMin(5);
        leftAxis.setSpaceMax(5);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setLabelCount(quotient + 1, false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setValueFormatter(new IntegerAxisFormatter());      //设置Y轴数值格式
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));
        leftAxis.setGridColor(ContextCompat.getColor(context, R.color.color_linear));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.removeAllLimitLines();
        // X runs from 0 to xAxisCount, which is 12 in year mode and otherwise the number of days
        // in selectedMonth.
        xAxis.setAxisMaximum(xAxisCount);
        xAxis.setAxisMinimum(0);
        xAxis.setSpaceMin(6);
        xAxis.setLabelCount(6, false);
        xAxis.setGridLineWidth(0.5f);
        xAxis.setGridColor(ContextCompat.getColor(context, R.color.color_linear));
        xAxis.setTextSize(14f);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));

        chart.animateY(800);
        // Integer division caps the zoom: 31 days allow at most 5x, 28 days 4x and 12 months 2x.
        chart.getViewPortHandler().setMaximumScaleX(xAxisCount / 6);
        chart.getLegend().setEnabled(false);
        chart.invalidate();
    }

    /**
     * 获取当前年已使用的月
     *
     * @param year 当前选中的年
     */
    private ArrayList<CustomTabEntity> buildMonthTabs(int year) {
        ArrayList<CustomTabEntity> list = new ArrayList<>();
        int month = 12;
        // Only the current year is cut short: if currentYearMonth holds month 4, the current year
        // gets 4 tabs and any earlier year gets 12.
        if (year == currentYearMonth[0]) {
            month = currentYearMonth[1];
        }
        for (int i = 0; i < month; i++) {
            // Each label is the month number followed by the same string resource as the by-month
            // select tab, and tab index i is month i + 1.
            list.add(new TabEntity(i + 1 + getString(R.string.detail_parameter_26)));
        }
        Log.i("kindergarten", "Month: " + year + " " + month);
        return list;
    }

    /**
     * 根据当前的年算出前三年的时间
     */
    private ArrayList<CustomTabEntity> buildYearTabs(int year) {
        int year1 = year - 2;
        int year2 = year - 1;
        int year3 = year;
        // recentYears is set as a side effect, in the same order as the tabs, and yearTab's
        // listener depends on it.
        recentYears = new int[]{year1, year2, year3};
        ArrayList<CustomTabEntity> list = new ArrayList<>();
        list.add(new TabEntity(year1 + " "));
        list.add(new TabEntity(year2 + " "));
        list.add(new TabEntity(year3 + " "));
        return list;
    }

    /**
     * 生成按月、按年切换的标签
     */
    private ArrayList<CustomTabEntity> buildSelectTabs() {
        ArrayList<CustomTabEntity> list = new ArrayList<>();
        // In selectTab's listener, position 0 means by month and position 1 means by year.
        list.add(new TabEntity(getString(R.string.detail_parameter_26)));
        list.add(new TabEntity(getString(R.string.detail_parameter_27)));
        return list;
    }

    /**
     * 获取当前月的最大天数
     */
    private int getMaxDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops today's day and time so only the year and month set here decide the
        // result; Calendar months are 0-based, hence the - 1. For February of a leap year this
        // returns 29.
        calendar.clear();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void showHistory(boolean result, List<AngelHistory> list) {
        // A failed fetch, a null list and an empty list all take this branch, which resets the
        // axes for the current mode and removes the chart data.
        if (!result || list == null || list.size() <= 0) {
            configureChart(160, 100, (yearMode) ? 12 : getMaxDayOfMonth());
            chart.setData(null);
        } else {
            ArrayList<Entry> values = new ArrayList<>();
            // Both start at 0, so max moves only for readings of 0 or more and min only for
            // readings of 0 or less; readings 25.3 and 28.6 give min 0 and max 28.6.
            float min = 0, max = 0;
            for (int i = 0; i < list.size(); i++) {
                Entry entry = new Entry();
                AngelHistory history = list.get(i);
                // If temper is not a number, parseFloat throws NumberFormatException and this
                // callback ends.
                float temper = Float.parseFloat(history.getTemper());
                if (!(max > temper)) {
                    max = temper;
                }
                if (!(min < temper)) {
                    min = temper;
                }
                entry.setY(temper);
                String date;
                int start, end;
                // The X value is cut from retDate: type "M" takes characters 8–9 and any other
                // type takes 5–6, which for a yyyy-MM-dd string are the day and the month. A
                // shorter retDate makes substring throw.
                if (history.getType().equals("M")) {
                    date = history.getRetDate();
                    start = 8;
                    end = 10;
                } else {
                    date = history.getRetDate();
                    start = 5;
                    end = 7;
                }
                int xAxis = Integer.parseInt(date.substring(start, end));
                entry.setX(xAxis);
                values.add(entry);
            }

            // max + 1 is truncated, so 28.6 gives 29, which configureChart raises to 40 for a top
            // of 45; min 0 keeps the axis bottom at 0.
            configureChart((int) (max + 1), (int) (min), (yearMode ? 12 : getMaxDayOfMonth()));

            // After the empty branch has set the data to null, the next good result builds a new
            // set. Otherwise the existing set is refilled, and both the data and the chart are
            // notified so their ranges are recomputed.
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {
                LineDataSet set1 = createDataSet(values);
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                LineData lineData = new LineData(dataSets);
                chart.setData(lineData);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_his_temper);

        //设置标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView toolTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        toolTitle.setText(getString(R.string.detail_parameter_29));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The handler below runs on the main thread, since it scrolls the month bar.
        handlerThread = new HandlerThread("Handler-Thread");
        handlerThread.start();

        //将月份标签栏滚动到所选月份
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Scrolls so the selected month's tab is centred, taking each tab as 48 dp
                        // wide: the tab's start minus (half the bar width minus half a tab). At 1
                        // px per dp, month 5 in a 300 px bar gives 4*48 - (150 - 24) = 66.
                        int offset = (selectedMonth - 1) * DensityUtil.dp2px(48f) -
                                (monthTab.getWidth() / 2 - DensityUtil.dp2px(24f));
                        monthTab.smoothScrollTo(offset, 0);
                        monthTab.postInvalidateOnAnimation();
                        break;
                }
            }
        };

        // The presenter reports back through this activity's HistoryView methods, chiefly
        // showHistory.
        presenter = new HistoryFetcher(context, this);
        //获取蓝牙ID
        bluetoothId = getIntent().getStringExtra("btid");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is 0-based, so 1 is added and selectedMonth stays in 1–12 everywhere
        // else.
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        currentYearMonth = new int[]{selectedYear, selectedMonth};

        selectTabData = this.buildSelectTabs();
        yearTabData = this.buildYearTabs(selectedYear);
        // This must come after the currentYearMonth assignment above, because buildMonthTabs reads
        // it.
        monthTabData = this.buildMonthTabs(selectedYear);

        selectTab = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_select);
        selectTab.setTabData(selectTabData);
        selectTab.setCurrentTab(0);
        yearTab = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_year);
        yearTab.setTabData(yearTabData);
        // The last year tab is the current year, which matches selectedYear.
        yearTab.setCurrentTab(yearTabData.size() - 1);
        monthTab = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_month);
        monthTab.setTabData(monthTabData);
        // The tab index is the month minus 1.
        monthTab.setCurrentTab(selectedMonth - 1);

        yearTab.setVisibility(View.GONE);
        monthTab.setVisibility(View.VISIBLE);

        selectTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        // Going back to by-month centres the month bar again and reloads
                        // selectedMonth, zero-padded, so month 3 is sent as "-03" after the year.
                        handler.sendEmptyMessageDelayed(0, 24);
                        yearMode = false;
                        monthTab.setVisibility(View.VISIBLE);
                        yearTab.setVisibility(View.GONE);
                        String date1 = selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);
                        presenter.fetchTemperature(bluetoothId, date1);
                        break;
                    case 1:
                        yearMode = true;
                        monthTab.setVisibility(View.GONE);
                        yearTab.setVisibility(View.VISIBLE);
                        // By-year sends the year alone.
                        String date2 = "" + selectedYear;
                        presenter.fetchTemperature(bluetoothId, date2);
                        break;
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        yearTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Changing year rebuilds the month tabs for that year and loads the whole year;
                // selectedMonth is kept unless it is past the rebuilt list.
                selectedYear = recentYears[position];
                monthTabData = buildMonthTabs(selectedYear);
                monthTab.setTabData(monthTabData);
                monthTab.notifyDataSetChanged();
                // For example, if the current month is 4 and selectedMonth is 9 from an earlier
                // year, choosing the current year rebuilds 4 tabs, clamps selectedMonth to 4 and
                // selects index 3.
                if (selectedMonth > monthTabData.size()) {
                    selectedMonth = monthTabData.size();
                    monthTab.setCurrentTab(selectedMonth - 1);
                }
                // yearMode is left as it is; this bar is visible only after the by-year tab has
                // set it to true.
                presenter.fetchTemperature(bluetoothId, "" + selectedYear);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        monthTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position 0 is month 1, and months below 10 are zero-padded in the request
                // string.
                selectedMonth = position + 1;
                String date = selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);
                presenter.fetchTemperature(bluetoothId, date);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        // The chart must be found before configureChart runs below and before any fetch result
        // reaches showHistory.
        chart = (LineChart) findViewById(R.id.history_chart_temper);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setNoDataText(getString(R.string.detail_parameter_39_5));
        chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.color_chart_nodata));
        //回调监听器
        chart.setOnChartValueSelectedListener(this);
        //设置网格背影色
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        //图表内部的边距
        chart.setExtraOffsets(4.0F, 0.0F, 4.0F, 12.0F);
        //开启所有点击手势
        chart.setTouchEnabled(true);
        //触控移动
        chart.setDragEnabled(true);
        //缩放
        chart.setScaleEnabled(true);
        //禁止Y轴缩放
        chart.setScaleYEnabled(false);
        //描述标签
        chart.getDescription().setEnabled(false);
        //图表标记弹窗
        ChartMarkerView mv = new ChartMarkerView(context);
        mv.setChartView(chart);
        chart.setMarker(mv);

        // The first X range is the number of days in the current month, because by-month is the
        // starting mode.
        int maxXValue = getMaxDayOfMonth();

        // Until data arrives, maxValue 40 gives a Y top of 45 and the bottom is 0.
        configureChart(40, 0, maxXValue);
        //获取当月数据
        String date = selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);
        presenter.fetchTemperature(bluetoothId, date);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, right after onCreate, so the month bar is centred on the
        // current month.
        handler.sendEmptyMessageDelayed(0, 24);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // Pending scroll messages are dropped so none reach monthTab after the activity is
            // destroyed; handler is created right after handlerThread in onCreate, so it is set
            // whenever this check passes.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
    }
}
