package com.zalderia.health.view.chart.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalderia.health.view.chart.charts.Chart;
import com.zalderia.health.view.chart.data.Entry;
import com.zalderia.health.view.chart.highlight.Highlight;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;
import com.zalderia.health.view.chart.sleep.SleepInfo;
import com.zalderia.health.view.chart.stepnumber.StepBean;
import com.zalderia.health.view.chart.temperature.TemperBean;
import com.zalderia.health.view.chart.utils.MPPointF;

import java.util.List;

/**
 * The bubble that a chart shows over the touched entry: a layout inflated into this view. The
 * chart calls the refreshContent hook of its kind of data, then draw(Canvas, x, y); subclasses
 * set their texts in the hooks and call super, which measures and lays the bubble out.
 */
public class MarkerView extends RelativeLayout {
    private Chart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(Chart chart) {
        mChart = chart;
    }

    public Chart getChartView() {
        return mChart;
    }

    public MPPointF getOffset() {
        // Returns a new point with no shift on each call, so the bubble's top-left corner sits on
        // the marked point. A subclass can return (-getWidth() / 2, -getHeight()) to centre it
        // above the point.
        return new MPPointF(0, 0);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        layoutContent();
    }

    public void refreshContentTemp(Entry e, Highlight highlight, List<TemperBean> temperBeans) {
        layoutContent();
    }

    public void refreshContentBlood(Entry e, Highlight highlight, List<BloodPressureBean> bloodPressureBeans) {
        layoutContent();
    }

    public void refreshContentSleep(Entry e, Highlight highlight, List<SleepInfo> sleepInfos) {
        layoutContent();
    }

    public void refreshContentStep(Entry e, Highlight highlight, List<StepBean> stepBeans) {
        layoutContent();
    }

    // Not the overridable refreshContent: a subclass's text set in one hook must stay.
    private void layoutContent() {
        // UNSPECIFIED lets the bubble take whatever size its content asks for, with no parent
        // limit.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laid out at 0,0 because draw(Canvas, x, y) moves the canvas to the point instead.
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws the bubble with its top-left corner at the point plus getOffset().
     */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        int saveId = canvas.save();
        // Chart.onDraw calls this; save and restore keep the translation away from anything the
        // chart draws next.
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
