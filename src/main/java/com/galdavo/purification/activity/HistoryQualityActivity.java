/*
 * Shows a device's water history as a line chart, by month or by year, with one inflow series and
 * one outflow series. onCreate reads the "btid" extra and today's date, then builds three tab
 * rows: a month/year mode switch, three year tabs and the month tabs. Each tab selection sends
 * HistoryFetcher a "yyyy-MM" or "yyyy" key. Results return through showHistory, which turns each
 * AngelHistory into chart entries, sizes the axes with configureAxes, and then either refreshes
 * the two existing data sets or creates them. selectedYear, selectedMonth and isYearMode are
 * shared between the tab listeners and showHistory, and workerHandler re-centres the month row on
 * the UI thread.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.galdavo.widget.mpandroidchar.charts.LineChart;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis.XAxisPosition;
import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.components.YAxis.YAxisLabelPosition;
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
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.util.IntegerAxisFormatter;
import com.galdavo.purification.widget.ChartMarkerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements HistoryView so that HistoryFetcher can deliver results to showHistory. It is also
 * registered as the chart's value-selection listener, whose callbacks here are empty.
 */
public class HistoryQualityActivity extends PurificationBaseActivity implements OnChartValueSelectedListener, HistoryView {
    /**
     * Set to the activity itself in the constructor. It is used for resources, the marker view and
     * the presenter, so it is only usable once the activity is attached.
     */
    private Context context;
    private CommonTabLayout selectTabLayout, yearTabLayout, monthTabLayout;
    private LineChart lineChart;
    /**
     * Backing lists for the three tab rows. In selectTabs, position 0 is month mode and position 1
     * is year mode.
     */
    private ArrayList<CustomTabEntity> selectTabs, yearTabs, monthTabs;
    private HistoryFetcher historyLoader;

    /**
     * workerHandler is built on the main looper, not on workerThread's looper, so its messages run
     * on the UI thread and may touch views.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Starts false, which matches the month row being shown in onCreate. showHistory reads it to
     * choose an x range of 12 months or of the selected month's day count.
     */
    private boolean isYearMode;
    /**
     * selectedMonth is 1-based (1 to 12). yearOptions holds three years, oldest first, with each
     * index matching a year tab position. currentYearMonth is the date captured in onCreate and
     * caps the month tabs.
     */
    private int selectedYear, selectedMonth, yearOptions[], currentYearMonth[];
    /**
     * Taken from the "btid" intent extra and passed unchanged to every fetch. It is null if the
     * extra is absent.
     */
    private String btId;


    public HistoryQualityActivity() {
        context = this;
    }

    /**
     * Resets limit lines, ranges, label counts and colours on every call, so each reload fully
     * resizes the chart. maxXRange is 12 in year mode or the day count of the selected month. It
     * is called from onCreate before any data arrives and from showHistory before the data is set.
     */
    private void configureAxes(int maxY1, int maxY2, int maxXRange) {
        // The left axis never tops out below 120. Its maximum is the next multiple of 20 strictly
        // above maxY1, so an exact multiple still gains a step. For example, 88 becomes 120, then
        // leftSteps = 7, giving a maximum of 140 and 8 labels at 0, 20 ... 140.
        maxY1 = maxY1 >= 120 ? maxY1 : 120;
        int leftSteps = maxY1 / 20 + 1;

        YAxis y0 = lineChart.getAxisLeft();
        y0.removeAllLimitLines();
        y0.setAxisMaximum(leftSteps * 20);
        y0.setAxisMinimum(0);
        y0.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        // The top label is hidden, so the 140 maximum in the example above shows gridline space
        // but no text.
        y0.setDrawTopYLabelEntry(false);
        y0.setLabelCount( leftSteps + 1, true);
        y0.setDrawAxisLine(true);
        y0.setDrawGridLines(false);
        y0.setAxisLineWidth(1.0f);
        y0.setValueFormatter(new IntegerAxisFormatter());
        y0.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        y0.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));

        // The right axis has no 120 floor. The fixed 100 passed in gives rightSteps = 6 and a
        // maximum of 120. It is configured fully but disabled below, so it is not drawn.
        int rightSteps = maxY2 / 20 + 1;

        YAxis y1 = lineChart.getAxisRight();
        y1.removeAllLimitLines();
        y1.setAxisMaximum(rightSteps * 20);
        y1.setAxisMinimum(0);
        y1.setDrawTopYLabelEntry(false);
        y1.setLabelCount(rightSteps + 1, true);
        y1.setDrawAxisLine(false);
        y1.setDrawGridLines(false);
        y1.setAxisLineWidth(1.0f);
        y1.setValueFormatter(new IntegerAxisFormatter());
        y1.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        y1.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        y1.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));
        y1.setEnabled(false);

        // The x axis runs from 0 to maxXRange. An extra 6 units of space at each end keeps the
        // points at day 1 or day 31 away from the chart's edges.
        XAxis x = lineChart.getXAxis();
        x.setPosition(XAxisPosition.BOTTOM);
        x.setDrawGridLines(true);
        x.setDrawAxisLine(true);
        x.removeAllLimitLines();
        x.setAxisMaximum((float) maxXRange);
        x.setAxisMinimum(0f);
        x.setSpaceMin(6f);
        x.setSpaceMax(6f);
        x.setLabelCount(6, false);
        x.setGridLineWidth(0.5f);
        x.setGridColor(ContextCompat.getColor(context, R.color.color_linear));
        x.setTextSize(14f);
        x.setTextColor(ContextCompat.getColor(context, R.color.color_text));
        x.setAxisLineColor(ContextCompat.getColor(context, R.color.color_linear));

        // The division is on ints before the cast, so 31 days gives a maximum zoom of 5, 28 days
        // gives 4, and 12 months gives 2.
        lineChart.getViewPortHandler().setMaximumScaleX((float) (maxXRange / 6));
        // Runs on every call, so every reload and every failed load replays the Y animation.
        lineChart.animateY(800);
        lineChart.getLegend().setEnabled(false);
        lineChart.invalidate();
    }

    /**
     * Styles the inflow series: a green line smoothed with a horizontal bezier, small solid dots,
     * no value labels, and a vertical-only highlight line. The caller sets the axis dependency
     * afterwards.
     */
    private LineDataSet createInDataSet(ArrayList<Entry> values) {
        LineDataSet set = new LineDataSet(values, "in");
        set.setColor(ContextCompat.getColor(context, R.color.color_gradient_green1));
        set.setLineWidth(1f);
        set.setCubicIntensity(0.1f);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setDrawCircles(true);
        set.setCircleColor(ContextCompat.getColor(context, R.color.color_gradient_green1));
        set.setCircleRadius(2.5f);
        set.setDrawCircleHole(false);
        set.setDrawValues(false);
        set.setDrawFilled(true);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(1.5f);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.color_main));

        // Below API 18 the gradient drawable is not used and the fill is transparent.
        if (Utils.getSDKInt() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.chart_gradient_green);
            set.setFillDrawable(drawable);
        } else {
            set.setFillColor(Color.TRANSPARENT);
        }
        return set;
    }

    /**
     * Mirror of createInDataSet for the outflow series, using blue colours and the blue gradient
     * fill. In showHistory this set must be second, because the refresh path reads it back from
     * index 1.
     */
    private LineDataSet createOutDataSet(ArrayList<Entry> values) {
        LineDataSet set = new LineDataSet(values, "out");
        set.setColor(ContextCompat.getColor(context, R.color.color_gradient_blue1));
        set.setLineWidth(1f);
        set.setCubicIntensity(0.1f);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setDrawCircles(true);
        set.setCircleColor(ContextCompat.getColor(context, R.color.color_gradient_blue1));
        set.setCircleRadius(2.5f);
        set.setDrawCircleHole(false);
        set.setDrawValues(false);
        set.setDrawFilled(true);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(1.5f);
        set.setHighLightColor(ContextCompat.getColor(context, R.color.color_main));

        if (Utils.getSDKInt() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.chart_gradient_blue);
            set.setFillDrawable(drawable);
        } else {
            set.setFillColor(Color.TRANSPARENT);
        }

        return set;
    }

    /**
     * No action on selection; the marker view set on the chart in onCreate is what displays a
     * tapped point.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Two mode tabs. The first label reuses detail_parameter_26, the same string that
     * buildMonthTabs appends to each month number.
     */
    private ArrayList<CustomTabEntity> buildSelectTabs() {
        ArrayList<CustomTabEntity> ret = new ArrayList<>();
        ret.add(new TabEntity(getString(R.string.detail_parameter_26)));
        ret.add(new TabEntity(getString(R.string.detail_parameter_27)));
        return ret;
    }

    /**
     * For a current year Y, this gives the tabs Y-2, Y-1 and Y, each label with a trailing space.
     * As a side effect it replaces yearOptions, which the year tab listener indexes by position.
     */
    private ArrayList<CustomTabEntity> buildYearTabs(int currentYear) {
        int yy0 = currentYear - 2;
        int yy1 = currentYear - 1;
        int yy2 = currentYear - 0;
        yearOptions = new int[]{yy0, yy1, yy2};
        ArrayList<CustomTabEntity> ret = new ArrayList<>();
        ret.add(new TabEntity(yy0 + " "));
        ret.add(new TabEntity(yy1 + " "));
        ret.add(new TabEntity(yy2 + " "));
        return ret;
    }

    /**
     * Needs currentYearMonth to be set first. The current year lists only months 1 up to the
     * current month, and any other year lists all 12. Tab i is labelled (i+1) followed by the
     * suffix string, so the tab position plus 1 equals the month.
     */
    private ArrayList<CustomTabEntity> buildMonthTabs(int targetYear) {
        ArrayList<CustomTabEntity> ret = new ArrayList<>();
        int lastMonth = 12;
        if (targetYear == currentYearMonth[0]) lastMonth = currentYearMonth[1];
        for (int i = 0; i < lastMonth; i++) {
            ret.add(new TabEntity((i + 1) + getString(R.string.detail_parameter_26)));
        }
        Log.i("kindergarten", "Month: " + targetYear + " " + lastMonth);
        return ret;
    }

    /**
     * clear() stops the current time's fields from leaking in. Calendar.MONTH is zero-based, hence
     * the -1; for example, a selectedMonth of 2 in a leap year gives 29.
     */
    private int getDaysInSelectedMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Data is charted only when the call succeeded and returned at least one row; otherwise the
     * chart is reset to default axes with no data. Numeric fields that are empty strings become 0,
     * and non-numeric text makes parseFloat or parseInt throw NumberFormatException.
     */
    @Override
    public void showHistory(boolean success, List<AngelHistory> list) {
        if (success && list != null && list.size() > 0) {

            ArrayList<Entry> inEntries = new ArrayList<>();
            float inMax = 0;
            for (int i = 0; i < list.size(); i++) {
                Entry e = new Entry();
                AngelHistory history = list.get(i);
                float val = Float.parseFloat(history.getInWater().length() == 0 ? "0" : history.getInWater());
                // inMax keeps the running maximum of the inflow values. It starts at 0, so negative
                // readings never lower the axis.
                if (!(inMax > val)) inMax = val;
                e.setY(val);
                // The x value comes from retDate. For type "M", characters 8 to 10 give the day
                // (for a date in yyyy-MM-dd form with day 17, x becomes 17). Any other type takes
                // characters 5 to 7, the month.
                e.setX(Integer.parseInt(history.getType().equals("M") ? history.getRetDate().substring(8, 10) : history.getRetDate().substring(5, 7)));
                inEntries.add(e);
            }

            ArrayList<Entry> outEntries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Entry e = new Entry();
                AngelHistory history = list.get(i);
                e.setY(Float.parseFloat(history.getOutWater().length() == 0 ? "0" : history.getOutWater()));
                e.setX(Integer.parseInt(history.getType().equals("M") ? history.getRetDate().substring(8, 10) : history.getRetDate().substring(5, 7)));
                outEntries.add(e);
            }

            ArrayList<Entry> rateEntries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Entry e = new Entry();
                AngelHistory history = list.get(i);
                e.setY(Float.parseFloat(history.getDesRate().length() == 0 ? "0" : history.getDesRate()));
                e.setX(Integer.parseInt(history.getType().equals("M") ? history.getRetDate().substring(8, 10) : history.getRetDate().substring(5, 7)));
                rateEntries.add(e);
            }

            // The +1 and truncation keep the top point under the axis line. For example, inMax =
            // 150.2 gives 151, which configureAxes turns into a maximum of 160.
            int maxY0 = (int) (inMax + 1);
            // A fixed value for the right axis, which configureAxes turns into a maximum of 120 on
            // a disabled axis.
            int maxY1 = 100;
            int maxXRange = isYearMode ? 12 : getDaysInSelectedMonth();

            configureAxes(maxY0, maxY1, maxXRange);

            // If sets already exist, they are reused in place. This relies on the else branch
            // adding the inflow set at index 0 and the outflow set at index 1. notifyDataChanged
            // recomputes the data's bounds, and notifyDataSetChanged then makes the chart
            // recalculate before drawing.
            if (lineChart.getData() != null &&
                    lineChart.getData().getDataSetCount() > 0) {

                LineDataSet in = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
                LineDataSet out = (LineDataSet) lineChart.getData().getDataSetByIndex(1);

                in.setValues(inEntries);
                out.setValues(outEntries);

                // updating data
                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();

            } else {
                // Both sets depend on the left axis, because the right axis is disabled in
                // configureAxes.
                LineDataSet inSet = createInDataSet(inEntries);
                inSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                LineDataSet outSet = createOutDataSet(outEntries);
                outSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(inSet);
                dataSets.add(outSet);

                LineData data = new LineData(dataSets);
                lineChart.setData(data);
            }

        } else {
            // Fallback axes. 160 is at least 120, so leftSteps = 160/20 + 1 = 9, which gives a
            // maximum of 180.
            int maxY0 = 160;
            int maxY1 = 100;
            int maxXRange = isYearMode ? 12 : getDaysInSelectedMonth();

            configureAxes(maxY0, maxY1, maxXRange);
            // Clearing the data makes the chart show the no-data text, and makes the next
            // successful load take the create branch again.
            lineChart.setData(null);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_his_quality);

        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView title = (TextView) findViewById(R.id.widget_toolbar_title);
        title.setText(getString(R.string.detail_parameter_23));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        workerThread = new HandlerThread("Handler-Thread");
        workerThread.start();
        // Message 0 is the only case handled, and it re-centres the month row. It is sent from
        // onResume and when switching back to month mode.
        workerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: // update tablayout
                        // Centre the selected month tab, assuming every tab is 48dp wide.
                        // centreOffset is half the row width minus half a tab. For example, at 1px
                        // per dp with a 360px row, centreOffset = 156. Month 6 gives x = 5*48 - 156
                        // = 84, which moves that tab's centre (264) to 180, the middle of the row.
                        int centreOffset = (monthTabLayout.getWidth() / 2) - DensityUtil.dp2px(24);
                        int x = (selectedMonth - 1) * DensityUtil.dp2px(48) - centreOffset;
                        monthTabLayout.smoothScrollTo(x, 0);
                        monthTabLayout.postInvalidateOnAnimation();
                        break;
                }
            }
        };

        /* create a new presenter instance */
        historyLoader = new HistoryFetcher(context, this);

        // The identifier is read once and used unchanged for every fetch.
        btId = getIntent().getStringExtra("btid");

        // Calendar.MONTH is zero-based, so 1 is added to store selectedMonth as 1 to 12.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        currentYearMonth = new int[]{selectedYear, selectedMonth};

        // The order matters: buildYearTabs fills yearOptions, and buildMonthTabs reads
        // currentYearMonth, which is set just above.
        selectTabs = buildSelectTabs();
        yearTabs = buildYearTabs(selectedYear);
        monthTabs = buildMonthTabs(selectedYear);

        selectTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_select);
        selectTabLayout.setTabData(selectTabs);
        selectTabLayout.setCurrentTab(0);

        yearTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_year);
        yearTabLayout.setTabData(yearTabs);
        // The last year tab is the current year, and month tab selectedMonth-1 is the current
        // month, so the tab rows start matching selectedYear and selectedMonth.
        yearTabLayout.setCurrentTab(yearTabs.size() - 1);

        monthTabLayout = (CommonTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.history_tab_month);
        monthTabLayout.setTabData(monthTabs);
        monthTabLayout.setCurrentTab(selectedMonth - 1);

        // hide/show
        yearTabLayout.setVisibility(View.GONE);
        monthTabLayout.setVisibility(View.VISIBLE);

        selectTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        // The delayed message runs after this listener returns, once the month row
                        // below has been made visible again.
                        workerHandler.sendEmptyMessageDelayed(0, 24);
                        // update info
                        isYearMode = false;
                        // hide/show
                        monthTabLayout.setVisibility(View.VISIBLE);
                        yearTabLayout.setVisibility(View.GONE);

                        // Zero-pads single-digit months, so 5 becomes "05" and the key reads
                        // "yyyy-05".
                        String date = selectedYear + "-"
                                + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);

                        // update data
                        historyLoader.fetchTds(btId, date);
                        break;
                    case 1:
                        isYearMode = true;
                        monthTabLayout.setVisibility(View.GONE);
                        yearTabLayout.setVisibility(View.VISIBLE);
                        // Year mode fetches with the bare year as the key, and showHistory then
                        // uses a 12-month x range.
                        historyLoader.fetchTds(btId, "" + selectedYear);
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
                // Picking a year rebuilds the month tabs, because the current year lists fewer
                // months; a month past them falls back to the last one.
                selectedYear = yearOptions[position];
                monthTabs = buildMonthTabs(selectedYear);
                monthTabLayout.setTabData(monthTabs);
                monthTabLayout.notifyDataSetChanged();
                if (selectedMonth > monthTabs.size()) {
                    selectedMonth = monthTabs.size();
                    monthTabLayout.setCurrentTab(selectedMonth - 1);
                }
                historyLoader.fetchTds(btId, "" + selectedYear);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        monthTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab positions are 0-based, so position 0 is month 1. The year is kept from the
                // last year tab choice.
                selectedMonth = position + 1;
                String date = selectedYear + "-"
                        + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);
                historyLoader.fetchTds(btId, date);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // create a new chart object
        lineChart = (LineChart) findViewById(R.id.history_chart_quality);

        // Disable lineChart background color.
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        // Shown whenever the chart's data is null, as it is before the first load and after a
        // failed load.
        lineChart.setNoDataText(getString(R.string.detail_parameter_39_5));
        lineChart.setNoDataTextColor(ContextCompat.getColor(context, R.color.color_chart_nodata));

        // add a listener for chart value selecting
        lineChart.setOnChartValueSelectedListener(this);

        // draw grid background :)
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);

        // A minimum scale of 1 on both axes stops zooming out past the full range; the maximum x
        // zoom is set in configureAxes.
        lineChart.setScaleMinima(1f, 1f);

        // include extra bottom offset :)
        lineChart.setExtraBottomOffset(16f);
        lineChart.setExtraLeftOffset(8f);
        lineChart.setExtraRightOffset(8f);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable dragging
        lineChart.setDragEnabled(true);

        // enable scaling
        lineChart.setScaleEnabled(true);

        // enable double tap zooming
        lineChart.setDoubleTapToZoomEnabled(true);

        // enable scaling on the x-axis
        lineChart.setScaleXEnabled(true);

        // disabling scaling on the y-axis
        lineChart.setScaleYEnabled(false);

        lineChart.getDescription().setEnabled(false);

        // The marker is bound to this chart and is drawn by it for the highlighted entry.
        ChartMarkerView mv = new ChartMarkerView(context);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        // Month-mode axes are drawn before the first result arrives, so the empty chart already
        // spans the current month's days with a left maximum of 180.
        configureAxes(160, 100, getDaysInSelectedMonth());
        String date = selectedYear + "-"
                + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth);
        // First load for the current month; the result comes back through showHistory.
        historyLoader.fetchTds(btId, date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending scroll messages are removed so that they do not run against a destroyed
        // activity's views, and then the started thread is stopped.
        if (workerThread != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerThread.quit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen returns to the foreground, the month row is re-centred on
        // selectedMonth.
        workerHandler.sendEmptyMessageDelayed(0, 24);
    }


}
