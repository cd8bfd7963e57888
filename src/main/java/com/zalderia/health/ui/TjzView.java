/*
 * Draws a white bar chart under five fixed time labels. Each entry becomes a fixed-width bar
 * rising from the baseline, with its height scaled from y by the plot height over maxvalue and its
 * left edge at a raw x offset. refview replaces the data and asks for a redraw. Unlike TjbView and
 * TjpView, onDraw still draws the labels when the list is empty.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TjzView extends LinearLayout {

	List<Map<String, Object>> msglist = new ArrayList<Map<String, Object>>() ;
	public int maxvalue = 400 ;
	Context context ;
	/**
	 * Used when the view is inflated from XML: white background, same five labels.
	 */
	public TjzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		setBackgroundColor(Color.WHITE) ;	
        invalidate();
		timelist.addAll(Arrays.asList("00:00", "06:00", "12:00", "18:00", "24:00")) ;
	}

	/**
	 * Used when the view is built in code: transparent background.
	 */
	public TjzView(Context context) {
		super(context);
		this.context = context ;
		setBackgroundColor(Color.TRANSPARENT) ;	
        invalidate();
        timelist.add("00:00") ;
		timelist.add("06:00") ;
		timelist.add("12:00") ;
		timelist.add("18:00") ;
		timelist.add("24:00") ;
	}

	/**
	 * Copies the entries into this view's own list and calls invalidate to schedule onDraw.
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

		Paint paint = new Paint();
    	int pading = Tools.dip2px(context, 20) ;
    	
    	// A height of 400 with pading 40 leaves viewlayheight 280, so the baseline is at 20 + 280
    	// = 300.
    	int viewlayheight = getMeasuredHeight() - pading - pading * 2 ;
    	int viewwidth = getMeasuredWidth() - pading ;
    	System.out.println(viewlayheight + ":" + viewwidth) ;
    	
    	paint.setColor(Color.LTGRAY) ;
    	
    	
    	// Width split over the five labels; 300 px gives slotWidth = 60.
    	int slotWidth = viewwidth / timelist.size() ;
    	int lt = viewlayheight / 4 ;
    	int maxy = 0 ;
    	// maxy ends as 4 * lt, the plot height rounded down to a multiple of 4, which maps
    	// maxvalue to the top.
    	for(int i = 0 ; i < 5 ; i ++ ) {
    		maxy = lt * i ;
    	}
    	
    	// Each label is centred in a cell slotWidth wide, below the baseline.
    	for(int i = 0 ; i < timelist.size() ; i ++ ) {
    		String str = timelist.get(i) ;
    		paint.setColor(Color.WHITE) ;
    		onTextDraw(canvas, new Rect(pading / 2 + slotWidth * i, pading / 2 + viewlayheight, pading / 2 + slotWidth *i + slotWidth  , pading * 3 + viewlayheight), str);
    	}
    	// pixels per unit of value
    	float b = maxy * 1f / maxvalue ;
    	System.out.println(b) ;
    	
    	for(int i = 0 ; i < msglist.size() ; i ++ ) {
    		Map<String, Object> member = msglist.get(i) ;
    		float valuex = Float.parseFloat(member.get("x").toString()) ;
    		// Each map needs x and y whose toString parses as a float; a missing key or
    		// non-numeric text throws during drawing.
    		float valuey = Float.parseFloat(member.get("y").toString()) ;

    		paint.setColor(Color.WHITE) ;
    		
    		// For slotWidth 60, pading 40 and x 10, the bar's left edge is at 30 + 20 + 10 = 60
    		// px.
    		float left = slotWidth / 2 + pading / 2 + valuex ;
    		// With b 0.7, a y of 200 puts the top at 300 - 140 = 160, and the int cast drops any
    		// fraction.
    		int top = (int)( pading / 2 + viewlayheight - valuey * b );
    		int bottom = pading / 2 + viewlayheight ;
    		// Every bar has the same width, Tools.dip2px(context, 5), whatever the data.
    		canvas.drawRect(new RectF(left, top , Tools.dip2px(context, 5) + left, bottom), paint);
    	}
	}
	

	/**
	 * Centres the text in rect vertically through the font-metric baseline and horizontally
	 * through CENTER alignment at centerX.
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
