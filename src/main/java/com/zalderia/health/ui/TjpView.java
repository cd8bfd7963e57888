/*
 * Plots a line chart under five fixed time labels. Each data point gets a translucent segment back
 * to the previous point and a white dot on top. refview swaps in a new list and asks for a redraw.
 * onDraw scales y by the plot height over maxvalue and adds x as a raw pixel offset. An empty list
 * draws nothing.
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

public class TjpView extends LinearLayout {

	List<Map<String, Object>> msglist = new ArrayList<Map<String, Object>>() ;
	public int maxvalue = 400 ;
	Context context ;
	public TjpView(Context context) {
		super(context);
		this.context = context ;
		setBackgroundColor(Color.TRANSPARENT) ;	
        invalidate();
        // Field initialisers run first, so timelist exists here even though it is declared below
        // the constructor.
        timelist.add("00:00") ;
		timelist.add("06:00") ;
		timelist.add("12:00") ;
		timelist.add("18:00") ;
		timelist.add("24:00") ;
	}

	/**
	 * Copies the entries into this view's own list and asks for a redraw; the caller's list is not
	 * kept.
	 */
	public void refview(List<Map<String, Object>> msglist) {
		this.msglist.clear() ;
		this.msglist.addAll(msglist) ;
		invalidate() ;
	}
	
	List<String> timelist = new ArrayList<String>() ;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(msglist.size() == 0)
			return ;
		Paint paint = new Paint();
    	int pading = Tools.dip2px(context, 20) ;
    	
    	// With a height of 400 and pading 40, viewlayheight is 280 and the baseline is at pading /
    	// 2 + 280 = 300.
    	int viewlayheight = getMeasuredHeight() - pading - pading * 2 ;
    	int viewwidth = getMeasuredWidth() - pading ;
    	paint.setColor(Color.LTGRAY);
    	
    	
    	// Five labels split the width evenly, so each label cell is slotWidth pixels wide.
    	int slotWidth = viewwidth / timelist.size() ;
    	int lt = viewlayheight / 4 ;
    	int maxy = 0 ;
    	// After the loop, maxy is 4 * lt, the plot height rounded down to a multiple of 4, which
    	// becomes the top of the scale.
    	for(int i = 0 ; i < 5 ; i ++ ) {
    		maxy = lt * i ;
    	}
    	
    	// Each label gets a cell slotWidth wide, starting pading / 2 from the left and running
    	// from the baseline down to pading * 3 + viewlayheight.
    	for(int i = 0 ; i < timelist.size() ; i ++ ) {
    		String str = timelist.get(i) ;
    		paint.setColor(Color.WHITE) ;
    		onTextDraw(canvas, new Rect(pading / 2 + slotWidth * i, pading / 2 + viewlayheight, pading / 2 + slotWidth *i + slotWidth  , pading * 3 + viewlayheight), str);
    	}
    	
    	// pixels per unit of value
    	float b = maxy * 1f / maxvalue ;
    	
    	for(int i = 0 ; i < msglist.size() ; i ++ ) {
    		Map<String, Object> member = msglist.get(i) ;
    		// Each map needs x and y that parse as floats; a missing key or text that is not a
    		// number throws while drawing.
    		float valuex = Float.parseFloat(member.get("x").toString()) ;
    		float valuey = Float.parseFloat(member.get("y").toString()) ;

    		// Segments start at the second point and join it to the one before it, so list order
    		// sets the path; a single point draws only a dot.
    		if(i > 0) {
    			Map<String, Object> lastmember = msglist.get(i -1) ;
        		float lastx = Float.parseFloat(lastmember.get("x").toString()) ;
        		float lasty = Float.parseFloat(lastmember.get("y").toString()) ;
        		
        		// The translucent colour applies only to the segment, because the dot below resets
        		// the shared paint to white.
        		paint.setColor(Color.argb(80, 255, 255, 255));
        		paint.setStrokeWidth(Tools.dip2px(context, 3)) ; 
        		// slotWidth / 2 + pading / 2 shifts points to the middle of the first label cell:
        		// with slotWidth 60 and pading 40 the origin sits 50 px in.
        		float startX = slotWidth / 2 + pading / 2 + valuex ;
        		// With b 0.7 (maxy 280, maxvalue 400), a y of 200 sits at 20 + 280 - 140 = 160 px
        		// from the top.
        		float startY = pading / 2 + viewlayheight - b * valuey ;
        		float stopX = slotWidth / 2 + pading / 2 + lastx ;
        		float stopY = pading / 2 + viewlayheight - lasty * b ;
        		// Logs the endpoints of every segment under the chartline tag on each draw.
        		Log.d("chartline", "startx:" + startX + "startY:" + startY + "stopX:" + stopX + "stopY:" + stopY) ;
    			canvas.drawLine(startX, startY, stopX, stopY, paint);
    		}
    		paint.setColor(Color.WHITE);
	    	paint.setAntiAlias(true); 
    		// The dot is drawn after its segment, so it covers that line's end.
    		canvas.drawCircle(slotWidth / 2 + pading / 2+ valuex, pading / 2 + viewlayheight -  valuey * b, Tools.dip2px(context, 4), paint);
    	}
	}
	

	/**
	 * Centres the text in rect: the baseline is placed so the font's top-to-bottom span sits
	 * mid-height, and CENTER alignment centres it on centerX.
	 */
	public  void onTextDraw(Canvas canvas, Rect rect, String text) {
		Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		targetPaint.setStrokeWidth(Tools.dip2px(context, 1));
		targetPaint.setTextSize(Tools.dip2px(context, 12));
		targetPaint.setColor(Color.WHITE);
		Paint.FontMetricsInt fontMetrics = targetPaint.getFontMetricsInt();
		int baseline = rect.top
		+ (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) /2
		- fontMetrics.top;

		targetPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, rect.centerX(), baseline, targetPaint);
	}
}
