/*
 * Renders a chart's tap popup: one refresh method per data kind (generic, temperature, blood
 * pressure, sleep, steps) fills the TextView tvContent for the highlighted entry, and draw paints
 * a filled rounded box plus arrow path and renders the view inside it. The temperature and sleep
 * texts read X as minutes, the step text reads X as a list index, and each refresh method works on
 * the list handed to it. draw keeps the box within the chart's width near either edge and picks
 * its vertical placement from posY.
 */
package com.zalderia.health.view.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.view.chart.charts.Chart;
import com.zalderia.health.view.chart.components.MarkerView;
import com.zalderia.health.view.chart.data.CandleEntry;
import com.zalderia.health.view.chart.data.Entry;
import com.zalderia.health.view.chart.highlight.Highlight;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;
import com.zalderia.health.view.chart.sleep.SleepInfo;
import com.zalderia.health.view.chart.stepnumber.StepBean;
import com.zalderia.health.view.chart.temperature.TemperBean;
import com.zalderia.health.view.chart.utils.MPPointF;
import com.zalderia.health.view.chart.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {
	
	/**
	 * The layout named by layoutResource must contain a TextView with id tvContent, since it is
	 * looked up right after the superclass constructor.
	 */
	public MyMarkerView(Context context, int layoutResource, List<TemperBean> mTemperBean, List<BloodPressureBean> mBloodPressureBean, List<SleepInfo> mSleepInfo, List<StepBean> mStepBean) {
		super(context, layoutResource);
		this.mTemperBean = mTemperBean;
		this.mBloodPressureBean = mBloodPressureBean;
		this.mSleepInfo = mSleepInfo;
		this.mStepBean = mStepBean;
		tvContent = findViewById(R.id.tvContent);
	}
	
	private List<TemperBean> mTemperBean;
	private List<BloodPressureBean> mBloodPressureBean;
	private List<SleepInfo> mSleepInfo;
	private List<StepBean> mStepBean;
	private final int DEFAULT_INDICATOR_COLOR = 0xffcee1ff;
	private final TextView tvContent;
	/**
	 * Arrow and corner sizes are converted from dp to whole pixels once, when the view is built.
	 */
	private final int ARROW_HEIGHT = dp2px(10);
	private final int ARROW_WIDTH = dp2px(15);
	private final float ARROW_OFFSET = dp2px(2);
	private final float BG_CORNER = dp2px(2);
	DecimalFormat df = new DecimalFormat("0.00");
	
	
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		BigDecimal fTemperUnit = new BigDecimal(e.getY());
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
		} else {
			// X counts minutes, so 125 becomes 02:05, and Y is rounded half up to one decimal, so
			// 36.46 shows 36.5; the int cast binds before the division.
			tvContent.setText(String.format("%02d", (int) e.getX()/60) + ":" + String.format("%02d", (int) e.getX()%60) + " " + fTemperUnit.setScale(1, RoundingMode.HALF_UP).toString() + "°");
		}
		super.refreshContent(e, highlight);
	}

	@Override
	public void refreshContentTemp(Entry e, Highlight highlight,List<TemperBean> mTemperBean) {
		BigDecimal fTemperUnit = new BigDecimal(e.getY());
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
		} else {
			String value = "";
			// Only Fahrenheit and Celsius units keep one decimal; any other unit shows Y truncated
			// by the int cast, so 72.9 becomes 72.
			if("℉".equals(e.unit)||"℃".equals(e.unit)){
				value=fTemperUnit.setScale(1,RoundingMode.HALF_UP).toString();
			}else{
				value= String.format("%d", (int)e.getY());
			}
			System.out.println("chong-------"+String.format("%02d", (int) e.getX()/60) +"--"+ String.format("%02d", (int) e.getX()%60) + "--"+value+"--"+e.unit);
			tvContent.setText(String.format("%02d", (int) e.getX()/60) + ":" + String.format("%02d", (int) e.getX()%60) + " " +value+ e.unit);
		}
		super.refreshContentTemp(e, highlight,mTemperBean);
	}


	@Override
	public void refreshContentBlood(Entry e, Highlight highlight,List<BloodPressureBean> mBloodPressureBean) {
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			
			// Open is taken as max and close as min, so open 120 and close 80 display 80/120.
			int max = (int) ce.getOpen();
			int min = (int) ce.getClose();
			tvContent.setText(ce.getTimeStr()+"  "+min+"/"+max);
			Log.i("TAG", "XXX"+e.getX());
		} else {
			tvContent.setText(e.getMaxtemper()+" "+ e.getMintemper()+e.getmOpen()+" "+
					e.getmClose());
		}
		super.refreshContent(e, highlight);
	}

	@Override
	public void refreshContentSleep(Entry e, Highlight highlight,List<SleepInfo> mSleepInfo) {
		// Segment bounds are made relative to the first segment's beginTime; a negative offset
		// gains 24 * 60, so with a start of 1380 a segment beginning at 30 sits at 30 - 1380 +
		// 1440 = 90.
		if (mSleepInfo != null && mSleepInfo.size() > 0){
			int startHour = mSleepInfo.get(0).beginTime;
			int x = 0;
			int y = 0;
			int xx = 0;
			for (int i = 0; i < mSleepInfo.size(); i++){
				x = mSleepInfo.get(i).beginTime - startHour;
				y = mSleepInfo.get(i).endTime - startHour;
				if(x<0){
					x = 24*60 + x;
				}
				if(y<0){
					y = 24*60 + y;
				}
				// X inside [x, y) names this segment: Y 20 reads as deep sleep, 10 as light sleep,
				// anything else as awake.
				if((int)e.getX() >= x && (int)e.getX() < y){
					String sleepType = getResources().getString(R.string.wakening);
					if(e.getY() == 20){
						sleepType = getResources().getString(R.string.deep_sleep);
					}else if(e.getY() == 10){
						sleepType = getResources().getString(R.string.light_sleep);
					}
					tvContent.setText(mSleepInfo.get(i).beginTimes+"-"+mSleepInfo.get(i).endTimes+" "+sleepType);
				}else{
					// X strictly between this end and the next begin is an awake gap; the loop
					// does not stop at a match, so a later match overwrites the text, and with no
					// match the earlier text stays.
					if(i+1 < mSleepInfo.size()){
						xx = mSleepInfo.get(i+1).beginTime - startHour;
						if(xx<0){
							xx = 24*60 + xx;
						}
						if((int)e.getX() > y && (int)e.getX() < xx){
							tvContent.setText(mSleepInfo.get(i).endTimes+"-"+mSleepInfo.get(i+1).beginTimes+" "+getResources().getString(R.string.wakening));
						}
					}
				}
			}
		}

		super.refreshContentSleep(e, highlight,mSleepInfo);
	}

	@Override
	public void refreshContentStep(Entry e, Highlight highlight,List<StepBean> mStepBean) {
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
		} else {
			if (mStepBean != null){

				for (int i = 0; i < mStepBean.size(); i++){
					// An X outside the list sets no text, leaving the previous one in place.
					if(i == (int)e.getX() ){
						tvContent.setText(mStepBean.get(i).getBeginhhmm()+"-"+mStepBean.get(i).getEndhhmm()+" "+(int)e.getY()+getResources().getString(R.string.step));
					}
				}
			}
		}

		super.refreshContentStep(e, highlight,mStepBean);
	}
	
	@Override
	public MPPointF getOffset() {
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}
	
	private int bitmapWidth;
	private int beginTimes;
	private int endTimes;
	private int bitmapHeight;
	private Bitmap bitmapForDot;
	private int centerX;
	@Override
	public void draw(Canvas canvas, float posX, float posY) {
		Chart chart = getChartView();
		if (chart == null) {
			super.draw(canvas, posX, posY);
		} else {
			Paint chartPaint = new Paint();
			chartPaint.setStyle(Paint.Style.FILL);
			chartPaint.setAntiAlias(true);
			chartPaint.setColor(DEFAULT_INDICATOR_COLOR);
			
			Paint rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.FILL);
			rectPaint.setAntiAlias(true);
			rectPaint.setColor(DEFAULT_INDICATOR_COLOR);
			
			float width = getWidth();
			float height = getHeight();
			int saveId = canvas.save();
			// The vertical start is the marker's height plus two arrow heights, not posY; posY
			// only chooses the branch below.
			canvas.translate(posX, height + ARROW_HEIGHT * 2);
			Path mArrowPath = new Path();
			// When posY is below the marker height plus one arrow height plus half the bitmap
			// height, the canvas moves down by that same amount and the box spans -height to 0.
			if (posY < height + ARROW_HEIGHT + bitmapHeight / 2.0f) {
				canvas.translate(0, height + ARROW_HEIGHT + bitmapHeight / 2.0f);
				float rectLeft = -width / 2;
				// Near the right edge the box shifts left by its overflow: with a chart 1000 wide,
				// a box 200 wide and posX 950 it moves 100 - (1000 - 950) = 50 left and ends at
				// 1000.
				if (posX > (chart.getWidth() - width / 2)) {
					canvas.translate(-(width / 2 - (chart.getWidth() - posX)), 0);
					mArrowPath.moveTo(width / 2 - (chart.getWidth() - posX) - ARROW_OFFSET, -(ARROW_HEIGHT + height + ARROW_OFFSET));
				} else if (posX > width / 2.0) {
					mArrowPath.moveTo(0, -(ARROW_HEIGHT + height));
				} else {
					canvas.translate(width / 2.0f - posX, 0);
					mArrowPath.moveTo(-(width / 2.0f - posX) - ARROW_OFFSET, -(ARROW_HEIGHT + height + ARROW_OFFSET));
				}
				float rectRight = width / 2.0f;
				float rectTop = -height;
				float rectBottom = 0;
				RectF mRect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
				canvas.drawPath(mArrowPath, rectPaint);
				canvas.drawRoundRect(mRect, BG_CORNER, BG_CORNER, chartPaint);
				canvas.translate(rectLeft, rectTop);
			} else {
				// Otherwise the canvas moves up by that amount and the box spans 0 to height,
				// widened by 5 px on each side.
				canvas.translate(0, -height - ARROW_HEIGHT - bitmapHeight / 2.0f);
				if (posX < width / 2.0) {
					canvas.translate(width / 2.0f - posX, 0);
					mArrowPath.moveTo(-(width / 2.0f - posX) + ARROW_OFFSET, ARROW_HEIGHT + height + ARROW_OFFSET);
				} else if (posX > (chart.getWidth() - width / 2.0)) {
					canvas.translate(-(width / 2.0f - (chart.getWidth() - posX)), 0);
					mArrowPath.moveTo(width / 2.0f - (chart.getWidth() - posX) + ARROW_OFFSET, ARROW_HEIGHT + height + ARROW_OFFSET);
				} else {
					mArrowPath.moveTo(0, ARROW_HEIGHT + height);
				}
				float rectLeft = -width / 2;
				float rectTop = 0;
				float rectRight = width / 2;
				float rectBottom = height;
				
				RectF mRect = new RectF(rectLeft - 5, rectTop, rectRight + 5, rectBottom);
				canvas.drawPath(mArrowPath, rectPaint);
				canvas.drawRoundRect(mRect, BG_CORNER, BG_CORNER, chartPaint);
				canvas.translate(rectLeft, 0);
			}
			// The one-argument View draw paints the layout from the unwidened box's top-left
			// corner; restoreToCount then undoes every translate so later chart drawing starts
			// from the original canvas state.
			draw(canvas);
			canvas.restoreToCount(saveId);
		}
	}
	
	private int dp2px(int dp) {
		// Truncates toward zero, so 15 dp at density 2.75 is 41.25, giving 41.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
}
