/*
 * Draws a chart of points over five evenly spaced time labels, 00:00 to 24:00. refview replaces
 * the points and requests a redraw. onDraw then lays out the label slots, scales y to the plot
 * height using maxvalue, joins consecutive points with translucent lines and marks each point with
 * a white dot. x is used as a pixel offset and y as a value unit.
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

public class HRVView extends LinearLayout {
    /**
     * Points drawn in list order; each map needs "x" and "y" whose toString parses as a float,
     * otherwise onDraw throws.
     */
    List<Map<String, Object>> msglist = new ArrayList<>();
    List<String> timelist = new ArrayList<>();
    public int maxvalue = 200;
    Context context;


    public HRVView(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        invalidate();
        timelist.add("00:00");
        timelist.add("06:00");
        timelist.add("12:00");
        timelist.add("18:00");
        timelist.add("24:00");
    }

    /**
     * Entries are copied into msglist, so later changes to the caller's list are not drawn until
     * refview is called again.
     */
    public void refview(List<Map<String, Object>> list) {
        msglist.clear();
        msglist.addAll(list);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no points nothing is drawn, not even the time labels.
        if (msglist.size() == 0)
            return;
        Paint paint = new Paint();


        int padd = Tools.dip2px(context, 20);
        // One padding is left above the plot and two below it for the labels: with padd 40 px and
        // a 500 px view, height is 380.
        int height = getMeasuredHeight() - padd - padd * 2;


        int plotWidth = getMeasuredWidth() - padd;


        paint.setColor(Color.LTGRAY);//设置画笔颜色为灰色

        // Integer division: a 1000 px plot width gives five slots of 200 px, one per label.
        int slotWidth = plotWidth / timelist.size();
        int quarter = height / 4;
        int axisHeight = 0;
        // After the loop axisHeight equals 4 * quarter, about the full plot height: height 403
        // gives quarter 100 and axisHeight 400.
        for (int i = 0; i < 5; i++) {
            axisHeight = quarter * i;

        }
        for (int i = 0; i < timelist.size(); i++) {
            String txt = timelist.get(i);

            paint.setColor(Color.WHITE);
            // With slotWidth 200 and padd 40, slot 2 spans 420 to 620, so its label centres at
            // 520.
            Rect rctText = new Rect(slotWidth * i + padd / 2, padd / 2 + height, slotWidth * i + padd / 2 + slotWidth, height + padd * 3);
            onTextDraw(canvas, rctText, txt);


        }
        // Pixels per value unit. With axisHeight 400 and maxvalue 200, each unit is 2 px, so y = 200
        // plots near the top. maxvalue must be above zero for a finite scale.
        float scale = axisHeight * 1f / maxvalue;

        for (int i = 0; i < msglist.size(); i++) {
            Map map = msglist.get(i);
            float x2 = Float.parseFloat(map.get("x").toString());
            float y2 = Float.parseFloat(map.get("y").toString());
            if (i > 0) {
                Map map1 = msglist.get(i - 1);
                float x = Float.parseFloat(map1.get("x").toString());
                float y = Float.parseFloat(map1.get("y").toString());

                paint.setColor(Color.argb(80, 255, 255, 255));
                paint.setStrokeWidth(Tools.dip2px(context, 3));
                // y is subtracted from the bottom because screen y grows downward. x is shifted by
                // half a slot plus padd/2, so x = 0 sits under the centre of the first label.
                canvas.drawLine(slotWidth / 2 + padd / 2 + x2, padd / 2 + height - y2 * scale, slotWidth / 2 + padd / 2 + x, padd / 2 + height - y * scale, paint);
            }
            paint.setColor(Color.WHITE);


            paint.setAntiAlias(true);

            canvas.drawCircle(slotWidth / 2 + padd / 2 + x2, padd / 2 + height - y2 * scale, Tools.dip2px(context, 2), paint);


        }


    }


    /*
     * 绘制文本
     */
    public void onTextDraw(Canvas canvas, Rect targetRect, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(Tools.dip2px(context, 1));
        //1.先设置paint的属性
        paint.setTextSize(Tools.dip2px(context, 12));//文字大小
        paint.setColor(Color.WHITE);
        //2.获取字体度量
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        //3.计算垂直居中的基线
        int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;


        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, targetRect.centerX(), baseline, paint);
    }
}
