/*
 * Shows a device's water-usage history as a line chart. The user picks a mode (day, month or year)
 * in one tab row, then a day, month or year in a second row beneath it. Tab listeners update
 * selectedYear, selectedMonth and selectedDay, rebuild and clamp the dependent tab lists, and pass
 * a zero-padded date string (yyyy, yyyy-MM or yyyy-MM-dd) with the device id to
 * HistoryFetcher.fetchWater. Results come back through showHistory, which turns each record into
 * chart entries, sizes the axes through setupChartAxes and plots the pure-water series. onCreate
 * must fill todayDate before building any tab list, and must bind lineChart before the first
 * setupChartAxes call.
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
import android.view.View;
import android.widget.TextView;

import cn.com.galdavo.widget.mpandroidchar.charts.LineChart;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis;
import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.data.LineData;
import cn.com.galdavo.widget.mpandroidchar.data.LineDataSet;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;
import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.ILineDataSet;
import cn.com.galdavo.widget.mpandroidchar.listener.OnChartValueSelectedListener;
import cn.com.galdavo.widget.mpandroidchar.utils.Utils;
import cn.com.galdavo.widget.tablayout.CommonTabLayout;
import cn.com.galdavo.widget.tablayout.ViewFindUtils;
import cn.com.galdavo.widget.tablayout.entity.TabEntity;
import cn.com.galdavo.widget.tablayout.listener.CustomTabEntity;
import cn.com.galdavo.widget.tablayout.listener.OnTabSelectListener;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.HistoryView;
import com.galdavo.purification.presenter.HistoryFetcher;
import com.galdavo.purification.entity.AngelHistory;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.IntegerAxisFormatter;
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.widget.ChartMarkerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史用水量Activity
 */
public class HistoryAmountActivity extends PurificationBaseActivity implements OnChartValueSelectedListener, HistoryView {
    /**
     * The activity itself, used wherever a Context is needed for colours, drawables and the
     * presenter.
     */
    private Context context = this;

    private HandlerThread handlerThread;
    /**
     * Posted to by the mode listener and by onResume, and cleared in onDestroy.
     */
    private Handler handler;

    /**
     * Read from the launching intent's "btid" extra and sent unchanged with every fetch.
     */
    private String deviceId;
    private int defaultTabIndex = 2;

    private ArrayList<CustomTabEntity> selectTabItems;
    private CommonTabLayout selectTabLayout;

    private ArrayList<CustomTabEntity> yearTabItems;
    private CommonTabLayout yearTabLayout;
    /**
     * Parallel to the year tabs: tab index i maps to yearValues[i], filled by buildYearTabItems.
     */
    private int[] yearValues;

    /**
     * Month and day are 1-based, so a tab index is the value minus one; they start at the day
     * before launch and are clamped whenever a tab list shrinks.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private ArrayList<CustomTabEntity> monthTabItems, dayTabItems;
    private CommonTabLayout monthTabLayout, dayTabLayout;

    private TextView totalText;
    private View totalView;
    private TextView pureText;
    private View pureView;
    private LineChart lineChart;

    private HistoryFetcher historyPresenter;
    /**
     * Holds {year, month, day} of the day before launch; the newest month and day tab lists stop
     * at this date.
     */
    private int[] todayDate;

    /**
     * 创建历史用水量图表数据的配置
     */
    private LineDataSet createLineDataSet(ArrayList<Entry> entries) {
        // Styles one series as a horizontal Bezier curve with light smoothing (0.1), small solid
        // dots and no value labels, so only the marker shows numbers.
        LineDataSet set = new LineDataSet(entries, "i");
        set.setColor(ContextCompat.getColor(context, R.color.color_gradient_blue1));
        //线宽
        set.setLineWidth(1f);
        set.setCubicIntensity(0.1f);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        //圆点
        set.setDrawCircles(true);
        set.setCircleColor(ContextCompat.getColor(context, R.color.color_gradient_blue1));
        set.setCircleRadius(2.5f);
        set.setDrawCircleHole(false);
        //值
        set.setDrawValues(false);
        //填充
        if (Utils.getSDKInt() >= 18) {
            // From API 18 the area under the line gets the gradient drawable; below that, fill
            // stays on but uses a transparent colour, so no fill shows.
            set.setDrawFilled(true);
            set.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.chart_gradient_blue));
        } else {
            set.setDrawFilled(true);
            set.setFillColor(Color.TRANSPARENT);
        }
        // Only a vertical highlight line is drawn through a selected point, in the main colour.
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(1.5f);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.color_main));
        return set;
    }

    /**
     * 配置图表坐标轴
     */
    private void setupChartAxes(int yAxisMax, int xAxisMax) {
        // Runs before data is set on each load, and every call restarts the 800 ms Y animation;
        // gradation serves as the y floor, the x padding and the x label count.
        int gradation = 6;
        // A y maximum under 6 is raised to 6, so an empty or tiny series still gets a usable
        // scale.
        if (yAxisMax < gradation) {
            yAxisMax = gradation;
        }
        YAxis yAxisLeft = lineChart.getAxisLeft();
        /**坐标轴线 y*/
        yAxisLeft.removeAllLimitLines();
        // Y runs from 0 to yAxisMax, and the forced label count equals yAxisMax, so a maximum of 9
        // asks for 9 evenly spaced labels.
        yAxisLeft.setAxisMaximum(yAxisMax);
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //刻度最大值线
        yAxisLeft.setDrawTopYLabelEntry(false);
        //刻度
        yAxisLeft.setLabelCount(yAxisMax, true);
        //刻度线
        yAxisLeft.setDrawAxisLine(false);
        //方格栅格线
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setAxisLineWidth(1f);
        //刻度字符串
        yAxisLeft.setValueFormatter(new IntegerAxisFormatter());
        //字符色
        yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        //栅格、刻度、轴线（有自定义）色
        yAxisLeft.setGridColor(ContextCompat.getColor(context, R.color.color_linear));
        yAxisLeft.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));

        /**右侧刻度线 y*/
        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        /**底线 x*/
        XAxis xAxisBottom = lineChart.getXAxis();
        xAxisBottom.setPosition(XAxis.XAxisPosition.BOTTOM);
        //栅格
        xAxisBottom.setDrawGridLines(false);
        xAxisBottom.setDrawAxisLine(false);
        xAxisBottom.removeAllLimitLines();
        xAxisBottom.setAxisMaximum(xAxisMax);
        xAxisBottom.setAxisMinimum(0f);
        // Adds 6 x-units of padding on each side, so points at 0 and at xAxisMax are not drawn on
        // the chart edge.
        xAxisBottom.setSpaceMin(gradation);
        xAxisBottom.setSpaceMax(gradation);
        xAxisBottom.setLabelCount(gradation, false);
        //刻度
        xAxisBottom.setGridLineWidth(0.5f);
        //栅格、刻度、轴线（有自定义）色
        xAxisBottom.setGridColor(ContextCompat.getColor(context, R.color.color_linear));
        xAxisBottom.setTextSize(14f);
        xAxisBottom.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        xAxisBottom.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));

        //显示数据填充动画
        lineChart.animateY(800);
        //viewport
        lineChart.getViewPortHandler().setMaximumScaleX(xAxisMax / gradation);

        // The x zoom cap set just above uses integer division: 30 or 31 days give 5, 24 gives 4
        // and 12 gives 2.
        lineChart.getLegend().setEnabled(false);
        lineChart.invalidate();
    }

    /**
     * 月、日期 标签
     */
    private ArrayList<CustomTabEntity> buildDayTabItems(int curYear, int curMonth) {
        //某年某月最后一天
        Calendar calendar = Calendar.getInstance();
        // Clearing resets day-of-month to 1, so setting the month cannot roll over from a later
        // current day, such as day 31 with a 30-day month.
        calendar.clear();
        calendar.set(Calendar.YEAR, curYear);
        calendar.set(Calendar.MONTH, curMonth - 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<CustomTabEntity> dayItems = new ArrayList<>();
        // In the month that holds todayDate the list ends at its day: with todayDate's day 10 the
        // tabs run 1 to 10; any other 30-day month gives 1 to 30.
        if (((curYear == todayDate[0]) && (curMonth == todayDate[1]))) {
            lastDay = todayDate[2];
        }
        for (int i = 1; i <= lastDay; i++) {
            // Labels are plain numbers, and index i-1 holds day i.
            CustomTabEntity tabEntity = new TabEntity(i + "");
            dayItems.add(tabEntity);
        }
        return dayItems;
    }

    private ArrayList<CustomTabEntity> buildMonthTabItems(int curYear) {
        ArrayList<CustomTabEntity> monthItems = new ArrayList<>();
        int lastMonth = 12;
        //假如选当前年
        if (curYear == todayDate[0]) {
            // In todayDate's year the list ends at its month, so with month 4 there are tabs 1 to
            // 4; earlier years get all 12.
            lastMonth = todayDate[1];
        }
        for (int i = 0; i < lastMonth; i++) {
            // Each label is the month number followed by the same string resource used for the
            // month mode tab.
            CustomTabEntity tabEntity = new TabEntity((i + 1) + getString(R.string.detail_parameter_26));
            monthItems.add(tabEntity);
        }
        return monthItems;
    }

    /**
     * 年 标签
     */
    private ArrayList<CustomTabEntity> buildYearTabItems(int currentYear) {
        // Three years ending at currentYear, oldest first, so the last tab (index 2) is the
        // current year; the array is also kept for the year listener.
        int[] yearValues = {currentYear - 2, currentYear - 1, currentYear};
        this.yearValues = yearValues;
        ArrayList<CustomTabEntity> yearItems = new ArrayList<>();
        for (int year : yearValues) {
            CustomTabEntity tabEntity = new TabEntity(year + " ");
            yearItems.add(tabEntity);
        }
        return yearItems;
    }

    /**
     * <p>日、月、年选择标签</p>
     *
     * @return 标签列表
     */
    private ArrayList<CustomTabEntity> buildSelectTabItems() {
        // The order matters: the mode listener treats position 0 as day, 1 as month and 2 as year.
        ArrayList<CustomTabEntity> tabItemList = new ArrayList<>();
        tabItemList.add(new TabEntity(getString(R.string.detail_parameter_25_5)));
        tabItemList.add(new TabEntity(getString(R.string.detail_parameter_26)));
        tabItemList.add(new TabEntity(getString(R.string.detail_parameter_27)));
        return tabItemList;
    }

    /**
     * Gives the days in the selected month without the todayDate cap, for example 29 for a
     * leap-year February; used as the x maximum for month data and for the first axes.
     */
    private int getMaxDayOfSelectedMonth() {
        //某年某月最后一天
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void showHistory(boolean isSuccess, List<AngelHistory> amountModels) {
        // Only a successful, non-empty list is plotted; anything else goes to the empty-chart
        // branch.
        if (isSuccess && (amountModels != null) && (amountModels.size() > 0)) {
            ArrayList<Entry> totalEntries = new ArrayList<>();
            float yAxisMax = 0;
            for (int i = 0; i < amountModels.size(); i++) {
                Entry entry = new Entry();
                AngelHistory history = amountModels.get(i);
                // An empty value counts as 0; other non-numeric text makes Float.parseFloat throw
                // NumberFormatException.
                String totalWater = (history.getTotalWater().length() == 0) ? "0" : history.getTotalWater();
                float totalWaterValue = Float.parseFloat(totalWater);
                // Keeps a running maximum over the total values here and over the pure values in
                // the next loop, so the y scale fits the larger of the two.
                if (!(yAxisMax > totalWaterValue)) {
                    yAxisMax = totalWaterValue;
                }
                entry.setY(totalWaterValue);
                if (history.getType().equals("D")) {
                    // Day records are placed half a unit apart: index 0 at 0.5, index 1 at 1.0,
                    // index 47 at 24, which fits the x maximum of 24 chosen for day data below.
                    entry.setX((i + 1) / 2F);
                } else {
                    // Other records take x from retDate: type M uses characters 8 to 9 and other
                    // types use characters 5 to 6, which in a yyyy-MM-dd string are the day and
                    // month numbers.
                    entry.setX(Integer.parseInt((history.getType().equals("M") ? history.getRetDate().substring(8, 10) : history.getRetDate().substring(5, 7))));
                }
                totalEntries.add(entry);
            }

            // Same mapping as above for the pure-water values; only this list is handed to the
            // chart.
            ArrayList<Entry> pureEntries = new ArrayList<>();
            for (int i = 0; i < amountModels.size(); i++) {
                Entry entry = new Entry();
                AngelHistory history = amountModels.get(i);
                String pureWater = (history.getPureWater().length() == 0) ? "0" : history.getPureWater();
                float pureWaterValue = Float.parseFloat(pureWater);
                if (!(yAxisMax > pureWaterValue)) {
                    yAxisMax = pureWaterValue;
                }
                entry.setY(pureWaterValue);
                if (history.getType().equals("D")) {
                    entry.setX((i + 1) / 2F);
                } else {
                    entry.setX(Integer.parseInt((history.getType().equals("M") ? history.getRetDate().substring(8, 10) : history.getRetDate().substring(5, 7))));
                }
                pureEntries.add(entry);
            }
            // Adds two units of headroom, then the int cast below truncates: a peak of 7.6 becomes
            // 9.6 and then 9.
            yAxisMax += 2.0f;
            //x轴最大值
            int xAxisMax = (amountModels.get(0).getType().endsWith("M")) ? getMaxDayOfSelectedMonth() : (amountModels.get(0).getType().endsWith("D") ? 24 : 12);
            // xAxisMax depends only on the first record's type: ending in M gives the selected
            // month's day count, D gives 24, anything else 12.
            setupChartAxes((int) yAxisMax, xAxisMax);
            //图表已有数据集时更新数据
            if ((lineChart.getData() != null) && (lineChart.getData().getDataSetCount() > 0)) {
                // Reusing data set 0 keeps the styling from createLineDataSet; notifying both the
                // data and the chart makes it recompute bounds and redraw for the new values.
                LineDataSet pureSet = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
                pureSet.setValues(pureEntries);
                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
            }
            //首次设置数据
            else {
                ArrayList<ILineDataSet> sets = new ArrayList<>();
                // On the first load the series is built with the full styling and tied to the left
                // axis, the only one enabled.
                LineDataSet pureSet = createLineDataSet(pureEntries);
                pureSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                sets.add(pureSet);
                LineData data = new LineData(sets);
                lineChart.setData(data);
            }
        }
        //请求失败或无历史数据
        else {
            // Axes fall back to 0..6 and 0..30, and clearing the data makes the chart show the
            // no-data text set in onCreate.
            setupChartAxes(6, 30);
            lineChart.setData(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_his_amount);

        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        toolbarTitle.setText(getString(R.string.detail_parameter_24));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts like the back button.
                onBackPressed();
            }
        });

        totalText = (TextView) findViewById(R.id.history_chart_totalText);
        totalView = findViewById(R.id.history_chart_totalView);
        // The total legend starts in hint style, matching the day mode that is selected first.
        totalText.setTextColor(ContextCompat.getColor(context, R.color.color_text_hint));
        totalView.setBackground(ContextCompat.getDrawable(context, R.drawable.widget_history_cb_o));

        pureText = (TextView) findViewById(R.id.history_chart_pureText);
        pureView = findViewById(R.id.history_chart_pureView);

        handlerThread = new HandlerThread("Handler-Thread");
        handlerThread.start();
        // This handler runs on the main looper, since it scrolls views. Message 0 centres the
        // month tab and message 1 centres the day tab.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //将选中的月/日标签滚动到居中位置
                switch (msg.what) {
                    case 0:
                        // Scrolls the month row, treating each tab as dp2px(48) wide: the tab's
                        // left edge minus half the row width plus half a tab. With dp2px(48)=96,
                        // dp2px(24)=48, month 5 and a 360 px row, this gives 4*96-(180-48)=252.
                        int monthSelectedOffset = (selectedMonth - 1) * DensityUtil.dp2px(48f) - ((monthTabLayout.getWidth() / 2) - DensityUtil.dp2px(24f));
                        monthTabLayout.smoothScrollTo(monthSelectedOffset, 0);
                        monthTabLayout.postInvalidateOnAnimation();
                        break;
                    case 1:
                        // Same centring for the day row, keyed on selectedDay.
                        int daySelectedOffset = (selectedDay - 1) * DensityUtil.dp2px(48f) - ((dayTabLayout.getWidth() / 2) - DensityUtil.dp2px(24f));
                        dayTabLayout.smoothScrollTo(daySelectedOffset, 0);
                        dayTabLayout.postInvalidateOnAnimation();
                        break;
                }
            }
        };

        // Presenter results arrive through this activity's showHistory.
        historyPresenter = new HistoryFetcher(context, this);
        deviceId = getIntent().getStringExtra("btid");
        // Starts at the day before now, so the first selection and todayDate both name that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //取前一天的日期
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        //年
        selectedYear = calendar.get(Calendar.YEAR);
        //月
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        //日
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Must be set before the build calls below, which read it to cap the lists.
        todayDate = new int[]{selectedYear, selectedMonth, selectedDay};

        selectTabItems = buildSelectTabItems();
        yearTabItems = buildYearTabItems(selectedYear);
        monthTabItems = buildMonthTabItems(selectedYear);
        dayTabItems = buildDayTabItems(selectedYear, selectedMonth);

        selectTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_select);
        selectTabLayout.setTabData(selectTabItems);
        // The first mode is day (tab 0), so only the day row is shown below and the first fetch is
        // for one day.
        selectTabLayout.setCurrentTab(0);
        yearTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_year);
        yearTabLayout.setTabData(yearTabItems);
        // The year row opens on its last entry, the current year; the month and day rows open on
        // their 1-based values minus one.
        yearTabLayout.setCurrentTab(yearTabItems.size() - 1);
        monthTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_month);
        monthTabLayout.setTabData(monthTabItems);
        monthTabLayout.setCurrentTab(selectedMonth - 1);
        dayTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_day);
        dayTabLayout.setTabData(dayTabItems);
        dayTabLayout.setCurrentTab(selectedDay - 1);

        dayTabLayout.setVisibility(View.VISIBLE);
        yearTabLayout.setVisibility(View.GONE);
        monthTabLayout.setVisibility(View.GONE);

        selectTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Both legend entries are reset to the normal style first; only day mode then
                // switches the total entry to hint style.
                totalText.setTextColor(ContextCompat.getColor(context, R.color.color_text));
                totalView.setBackground(ContextCompat.getDrawable(context, R.drawable.widget_history_cg));
                pureText.setTextColor(ContextCompat.getColor(context, R.color.color_text));
                pureView.setBackground(ContextCompat.getDrawable(context, R.drawable.widget_history_cb));
                switch (position) {
                    case 0://日
                        // Queues the day-row centring 24 ms later instead of scrolling now, so it
                        // runs after this callback has returned and the row has been made visible.
                        handler.sendEmptyMessageDelayed(1, 24);
                        totalText.setTextColor(ContextCompat.getColor(context, R.color.color_text_hint));
                        totalView.setBackground(ContextCompat.getDrawable(context, R.drawable.widget_history_cg_o));

                        dayTabLayout.setVisibility(View.VISIBLE);
                        monthTabLayout.setVisibility(View.GONE);
                        yearTabLayout.setVisibility(View.GONE);
                        // Zero-padded, so month 3 and day 7 of the selected year give yyyy-03-07.
                        String day = selectedYear + "-" + (selectedMonth < 10 ? ("0" + selectedMonth) : selectedMonth) + "-" + (selectedDay < 10 ? ("0" + selectedDay) : selectedDay);
                        historyPresenter.fetchWater(deviceId, day);
                        break;
                    case 1://月
                        // Month mode centres the month row the same way; year mode below sends no
                        // scroll message.
                        handler.sendEmptyMessageDelayed(0, 24);
                        dayTabLayout.setVisibility(View.GONE);
                        monthTabLayout.setVisibility(View.VISIBLE);
                        yearTabLayout.setVisibility(View.GONE);
                        String month = selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);
                        historyPresenter.fetchWater(deviceId, month);
                        break;
                    case 2://年
                        dayTabLayout.setVisibility(View.GONE);
                        monthTabLayout.setVisibility(View.GONE);
                        yearTabLayout.setVisibility(View.VISIBLE);
                        // Year mode sends the bare year as the date string.
                        historyPresenter.fetchWater(deviceId, "" + selectedYear);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        yearTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Choosing a year rebuilds the month and day lists, because only todayDate's year
                // is capped.
                selectedYear = yearValues[position];
                //重新设置月的数据
                monthTabItems = buildMonthTabItems(selectedYear);
                //替换TableLayout
                monthTabLayout.setTabData(monthTabItems);
                //刷新月份标签
                monthTabLayout.notifyDataSetChanged();
                //如果当前选中的月是大于返回月的集合，防止数组索引溢出
                if (selectedMonth > monthTabItems.size()) {
                    // The current tab moves only when the value is clamped: with month 11 selected
                    // and todayDate's month 4, the selection drops to 4.
                    selectedMonth = monthTabItems.size();
                    monthTabLayout.setCurrentTab(selectedMonth - 1);
                }
                // Days are rebuilt for the possibly clamped month, so day 31 drops to 30 in a
                // 30-day month, or to todayDate's day in its month.
                dayTabItems = buildDayTabItems(selectedYear, selectedMonth);
                dayTabLayout.setTabData(dayTabItems);
                if (selectedDay > dayTabItems.size()) {
                    selectedDay = dayTabItems.size();
                    dayTabLayout.setCurrentTab(selectedDay - 1);
                }
                //请求该年的数据
                historyPresenter.fetchWater(deviceId, "" + selectedYear);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        monthTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Converts the tab index to a 1-based month before the day list is rebuilt for it.
                selectedMonth = position + 1;
                dayTabItems = buildDayTabItems(selectedYear, selectedMonth);
                dayTabLayout.setTabData(dayTabItems);
                //如果当前选中的日是大于返回日的集合，防止数组索引溢出
                if (selectedDay > dayTabItems.size()) {
                    selectedDay = dayTabItems.size();
                    dayTabLayout.setCurrentTab(selectedDay - 1);
                }
                // Sends the month as yyyy-MM, so month 9 becomes yyyy-09.
                String month = selectedYear + "-" + (selectedMonth < 10 ? ("0" + selectedMonth) : selectedMonth);
                historyPresenter.fetchWater(deviceId, month);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        dayTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The day list needs no rebuild here; only the selection and fetch change.
                selectedDay = position + 1;
                String day = selectedYear + "-" + (selectedMonth < 10 ? ("0" + selectedMonth) : selectedMonth) + "-" + (selectedDay < 10 ? ("0" + selectedDay) : selectedDay);
                historyPresenter.fetchWater(deviceId, day);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });


        lineChart = (LineChart) findViewById(R.id.history_chart_amount);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        // Shown whenever the chart holds no data: before the first result and after a failed or
        // empty one.
        lineChart.setNoDataText(getString(R.string.detail_parameter_39_5));
        lineChart.setNoDataTextColor(ContextCompat.getColor(context, R.color.color_chart_nodata));
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);
        lineChart.setExtraOffsets(4, 0, 4, 12);
        //可点击
        lineChart.setTouchEnabled(true);
        //可拖拽
        lineChart.setDragEnabled(true);
        //可缩放
        lineChart.setScaleEnabled(true);
        // Only horizontal drag and zoom; y stays on the range set by setupChartAxes.
        lineChart.setScaleYEnabled(false);
        //右下角，关闭
        lineChart.getDescription().setEnabled(false);
        //标记选中点
        ChartMarkerView mv = new ChartMarkerView(this);
        mv.setChartView(lineChart);
        // The marker view is attached to this chart and drawn at highlighted points.
        lineChart.setMarker(mv);
        // Placeholder axes until the first result arrives and showHistory resets them.
        setupChartAxes(6, getMaxDayOfSelectedMonth());
        String currentDay = selectedYear + "-" + (selectedMonth < 10 ? ("0" + selectedMonth) : selectedMonth) + "-" + (selectedDay < 10 ? ("0" + selectedDay) : selectedDay);
        // The first fetch is for the day before launch, matching the day mode shown at start.
        historyPresenter.fetchWater(deviceId, currentDay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // Drops any pending scroll messages, so none runs after the views are gone, then stops
            // the thread.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
    }

    /**
     * Selection needs no handling here; highlighting and the marker work without it.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume queues the day-row centring again, in every mode, including the first resume
        // after onCreate.
        handler.sendEmptyMessageDelayed(1, 24);
    }
}
