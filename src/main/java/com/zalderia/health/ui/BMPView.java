/*
 * Draws a chart of dots joined by lines for the points passed to refview, above five fixed time
 * labels from 00:00 to 24:00. refview replaces the point list and invalidates. onDraw then derives
 * the plot area from the measured size, writes each label in its own horizontal slot through
 * onTextDraw, and plots each point as a dot joined by a translucent line to the point before it. Y
 * values are scaled so that maxvalue reaches the top of the plot, while x values are added
 * unscaled as pixel offsets from the centre of the first slot.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.LinearLayout;

import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BMPView extends LinearLayout{
   List<Map<String, Object>> msglist=new ArrayList<>();
   /**
    * Value that maps to the full plot height; 0 would make yoff infinite through float division
    * rather than throw.
    */
   public  int maxvalue=400;
    List<String>timelist=new ArrayList<>();
    Context context;
    public BMPView(Context context) {
        super(context);
        this.context=context;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.invalidate();

        timelist.add("00:00");
        timelist.add("06:00");
        timelist.add("12:00");
        timelist.add("18:00");
        timelist.add("24:00");
    }
   /**
    * Copies the map references, so later changes to the caller's list do not reach the chart, but
    * changes inside the maps do.
    */
   public  void refview(List<Map<String, Object>> lis){
       msglist.clear();
       msglist.addAll(lis);
              invalidate();
    }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(msglist.size()==0){
                return;
            }
            Paint paint = new Paint();

            int margin=Tools.dip2px(context,20);
            // Reserves one margin above and two below for the labels. Example with a 60 px margin:
            // height 400 gives plotHeight 220, so with maxvalue 400 yoff is 0.55, and y 200 sits
            // 110 px above the point baseline at 250.
            int plotHeight = this.getMeasuredHeight()-margin-margin*2;
            int plotWidth = this.getMeasuredWidth()-margin;
            paint.setColor(Color.LTGRAY);
            int slotWidth = plotWidth / timelist.size();

            int quarter = plotHeight / 4;
            int axisHeight=0;
            // The loop keeps only its last value, so axisHeight ends as quarter * 4, about the whole
            // plot height.
            for (int c = 0; c < 5; c++) {
               axisHeight= quarter * c;
            }
            for (int q = 0; q < timelist.size() ; q++) {
                String num = timelist.get(q);
                paint.setColor(Color.WHITE);
                this.onTextDraw(canvas, new Rect(slotWidth*q+margin/2, plotHeight+ margin/2, slotWidth*q + slotWidth+margin/2, plotHeight + margin*3), num);
            }
            // pixels per unit of value on the vertical axis
            float yoff = (float) axisHeight / maxvalue;

            for ( int q = 0; q < msglist.size(); q++) {
                Map<String, Object> stringObjectMap = msglist.get(q);
                // Each map needs x and y entries whose text parses as a float; a missing key or
                // non-numeric text throws while drawing.
                float sbpx = Float.parseFloat(stringObjectMap.get("x").toString());
                float sbpy = Float.parseFloat(stringObjectMap.get("y").toString());

                if (q > 0) {
                    Map<String, Object> stringObjectMapqian = msglist.get(q-1);
                    float sbpx_qian = Float.parseFloat(stringObjectMapqian.get("x").toString());
                    float sbpy_qian = Float.parseFloat(stringObjectMapqian.get("y").toString());
                    //画线
                    paint.setColor(Color.argb(80, 255, 255, 255));
                    paint.setStrokeWidth(Tools.dip2px(context,3));
                 Log.d("chart","startx:"+(slotWidth/2+margin/2+ sbpx)+"startY:"+(plotHeight+ margin/2- sbpy * yoff)+"stopX:"+(slotWidth/2+margin/2 + sbpx_qian)+"stopY:"+(plotHeight+margin/2 - sbpy_qian * yoff));
                    canvas.drawLine(slotWidth/2+margin/2+ sbpx, plotHeight +margin/2- sbpy * yoff,
                            slotWidth/2+margin/2 + sbpx_qian, plotHeight +margin/2- sbpy_qian * yoff, paint);
                }
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                canvas.drawCircle(slotWidth/2+margin/2+ sbpx, plotHeight+ margin/2- sbpy * yoff,Tools.dip2px(context, 4),paint);

            }
        }
    public void onTextDraw(Canvas canvas, Rect rect, String text) {
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStrokeWidth(Tools.dip2px(context,1));
        mTextPaint.setTextSize(Tools.dip2px(context,12));
        mTextPaint.setColor(Color.WHITE);
        Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        // Centres the text box vertically; fontMetrics top is negative, so a rect from 250 to 400
        // with top -40 and bottom 10 gives a baseline of 250 + 50 + 40 = 340, placing the glyphs
        // from 300 to 350.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //绘制该层的图片上面的文字
        canvas.drawText(text, rect.centerX(), baseline, mTextPaint);

    }
}
