/*
 * Draws a half-ring progress gauge 230 dp across, centred horizontally. A grey upper half with
 * round ends is drawn first. A blue part then grows clockwise from the left end by startAngle
 * degrees. Last, a white disc hollows the middle, leaving a 17 dp band.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.tools.Tools;

public class SportConView extends View {
    public int type = 1;
    Context context;
    float wiwidth;
    public int startAngle = 0;

    public SportConView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wiwidth = Tools.dip2px(context, 17);
        int r = Tools.dip2px(context, 230);
        int h = Tools.dip2px(context, 230);
        int wi = this.getMeasuredWidth();

        Paint p = new Paint();

        // 设置画笔的颜色值为灰色
        p.setColor(Color.parseColor("#ececec"));
        // Left edge that centres the gauge: a 1080 px view with a 690 px gauge gives 195.
        int size = (wi - h) / 2;
        canvas.drawArc(new RectF(size, 0, size + h, r), 0, -180, true, p);
        //头
        canvas.drawCircle(size + wiwidth / 2, r / 2, wiwidth / 2, p);
        //尾
        canvas.drawCircle(size + h - wiwidth / 2, r / 2, wiwidth / 2, p);
        p.setColor(Color.parseColor("#5771ff"));

        // Positive sweeps run clockwise, so startAngle 90 fills from the left end to the top, and
        // 180 fills the whole half.
        canvas.drawArc(new RectF(size, 0, size + h, r), -180, startAngle, true, p);
        //头
        canvas.drawCircle(size + wiwidth / 2, r / 2, wiwidth / 2, p);
        //尾
        PointF pp2 = calcCircleCoordinateWithCenter(new PointF(wi / 2, r / 2), 180 - startAngle, (h - wiwidth) / 2);
        canvas.drawCircle(pp2.x, pp2.y, wiwidth / 2, p);
        p.setColor(Color.WHITE);
        //内部的白色部分
        canvas.drawCircle(wi / 2, h / 2, h / 2 - wiwidth, p);


    }

    /**
     * Turns an angle and radius into screen coordinates, subtracting the sine term because y grows
     * downward: angle 90 gives the point straight above the centre.
     */
    public PointF calcCircleCoordinateWithCenter(PointF pointO, float angle, float radius) {

        double X;       //返回的点 X 坐标
        double Y;       //返回的点 Y 坐标
        double R;      //半径
        double rad;   //弧度

        R = radius;
        rad = angle * Math.PI / 180.0;
        X = pointO.x + R * Math.cos(rad);
        Y = pointO.y - R * Math.sin(rad);
        PointF pointEvt = new PointF((float) X, (float) Y);     //返回的点对象
        return pointEvt;
    }
}
