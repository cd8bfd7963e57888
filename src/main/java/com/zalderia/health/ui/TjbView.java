/*
 * Draws five fixed time labels along the bottom and one white dot per data point, after refview
 * has stored a list and asked for a redraw. onDraw takes the plot height and the pixels-per-unit
 * scale from the measured size and maxvalue, and uses x values as raw pixel offsets without
 * scaling.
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

public class TjbView extends LinearLayout {

	List<Map<String, Object>> msglist = new ArrayList<Map<String, Object>>() ;
	public int maxvalue = 400 ;
	Context context ;
	public TjbView(Context context) {
		super(context);
		this.context = context ;
		setBackgroundColor(Color.TRANSPARENT) ;	
        invalidate();
        
		// Field initialisers run before the constructor body, so timelist already exists here even
		// though it is declared further down.
		timelist.add("00:00") ;
		timelist.add("06:00") ;
		timelist.add("12:00") ;
		timelist.add("18:00") ;
		timelist.add("24:00") ;
	}

	/**
	 * Copies the entries into this view's own list, so later changes to the caller's list show
	 * only after the next call. invalidate schedules onDraw.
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
		// Until a non-empty list arrives, nothing is drawn, not even the labels.
		if(msglist.size() == 0)
			return ;
		
		Paint paint = new Paint();
    	int pading = Tools.dip2px(context, 20) ;
    	
    	// Three paddings come off the height. With a height of 400 and pading 40, viewlayheight is
    	// 280 and the baseline sits at 20 + 280 = 300.
    	int viewlayheight = getMeasuredHeight() - pading - pading * 2 ;
    	int viewwidth = getMeasuredWidth() - pading ;
    	paint.setColor(Color.LTGRAY) ;
    	
    	int slotWidth = viewwidth / timelist.size() ;
    	
    	int lt = viewlayheight / 4 ;
    	int maxy = 0 ;
    	// The loop leaves maxy = 4 * lt, which is the plot height rounded down to a multiple of 4:
    	// 280 stays 280, and 283 becomes 280.
    	for(int i = 0 ; i < 5 ; i ++ ) {
    		maxy = lt * i ;
    	}
    	
    	for(int i = 0 ; i < timelist.size() ; i ++ ) {
    		String str = timelist.get(i) ;
    		paint.setColor(Color.WHITE) ;
    		onTextDraw(canvas, new Rect(pading / 2 + slotWidth * i, pading / 2 + viewlayheight, pading / 2 + slotWidth *i + slotWidth  , pading * 3 + viewlayheight ), str);
    	}
    	
    	// pixels per unit of value
		float b = maxy * 1f / maxvalue ;
    	// With maxy 280 and maxvalue 400, b is 0.7, so a y of 200 lands 140 px above the baseline,
    	// at 160 px from the top.
    	for(int i = 0 ; i < msglist.size() ; i ++ ) {
    		Map<String, Object> member = msglist.get(i) ;
    		// Each map needs x and y values whose toString parses as a float. A missing key or a
    		// non-numeric value throws during drawing.
    		float valuex = Float.parseFloat(member.get("x").toString()) ;
    		float valuey = Float.parseFloat(member.get("y").toString()) ;

    		if(i > 0) {
    			paint.setColor(Color.argb(80, 255, 255, 255));
        		paint.setStrokeWidth(Tools.dip2px(context, 2)) ; 
    		}
    		paint.setColor(Color.WHITE);
	    	paint.setAntiAlias(true); 
    		// The dot's x is slotWidth / 3 + pading / 3 in integer maths plus the raw x. For
    		// slotWidth 60 and pading 40 that is 20 + 13 = 33 px before x is added.
    		canvas.drawCircle( (slotWidth /3 + pading/3) + valuex, pading / 2 + viewlayheight -  valuey * b, Tools.dip2px(context, 2), paint);
    	}
	}
	

	/**
	 * Centres the text inside rect. The baseline is set so the span from the font's top to its
	 * bottom sits mid-height, and CENTER alignment centres the text on centerX. For example, a
	 * rect from 300 to 420 with font top -30 and bottom 8 gives a baseline of 300 + 41 + 30 = 371.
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
