/*
 * Plots the points handed to refview as white dots joined by translucent lines, under which the
 * labels 00:00 to 24:00 sit in five equal slots. refview swaps in the new list and invalidates.
 * onDraw sizes the plot from the measured width and height, draws the labels through onTextDraw,
 * and then draws each point with a segment back to its predecessor. Y is scaled so maxvalue, 200
 * by default, reaches the top of the plot, and x is used directly as a pixel offset from the first
 * slot's centre.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CVRRView extends LinearLayout{
   List<Map<String, Object>> msglist=new ArrayList<>();
   /**
    * Value drawn at the top of the plot: with plotHeight 220, yoff is 1.1, so y 100 sits 110 px
    * above the point baseline.
    */
   public  int maxvalue=200;
    List<String>timelist=new ArrayList<>();
    Context context;
    public CVRRView(Context context) {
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
    * Only the map references are copied, so edits to the maps themselves still show on the next
    * draw.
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
            // Leaves one margin above the plot and two below for the labels; points are measured
            // up from plotHeight + margin/2.
            int plotHeight = this.getMeasuredHeight()-margin-margin*2;
            int plotWidth = this.getMeasuredWidth()-margin;
            paint.setColor(Color.LTGRAY);
            int slotWidth = plotWidth / timelist.size();

            int quarter = plotHeight / 4;
            int axisHeight=0;
            // Only the last pass counts, so axisHeight is quarter * 4.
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
                // Both entries must exist and parse as floats, or drawing throws.
                float sbpx = Float.parseFloat(stringObjectMap.get("x").toString());
                float sbpy = Float.parseFloat(stringObjectMap.get("y").toString());

                if (q > 0) {
                    Map<String, Object> stringObjectMapqian = msglist.get(q-1);
                    float sbpx_qian = Float.parseFloat(stringObjectMapqian.get("x").toString());
                    float sbpy_qian = Float.parseFloat(stringObjectMapqian.get("y").toString());
                    //画线
                    paint.setColor(Color.argb(80, 255, 255, 255));
                    paint.setStrokeWidth(Tools.dip2px(context,3));
                    canvas.drawLine(slotWidth/2+margin/2+ sbpx, plotHeight +margin/2- sbpy * yoff,
                            slotWidth/2+margin/2 + sbpx_qian, plotHeight +margin/2- sbpy_qian * yoff, paint);
                }
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);

                // Every point gets a 4 dp dot whether or not a line was drawn, so a single point
                // still shows.
                canvas.drawCircle(slotWidth/2+margin/2+ sbpx, plotHeight+ margin/2- sbpy * yoff,Tools.dip2px(context, 4),paint);

            }
        }
    public void onTextDraw(Canvas canvas, Rect rect, String text) {
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStrokeWidth(Tools.dip2px(context,1));
        mTextPaint.setTextSize(Tools.dip2px(context,12));
        mTextPaint.setColor(Color.WHITE);
        Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        // Centres the text box in the rect: with rect 250 to 400, top -40 and bottom 10, the
        // baseline is 340.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //绘制该层的图片上面的文字
        canvas.drawText(text, rect.centerX(), baseline, mTextPaint);

    }
}
