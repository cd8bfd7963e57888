/*
 * Draws bars that stand on the baseline, one per entry. Each bar has its own pixel width from the
 * data and a height scaled from y by the plot height over maxvalue. The bottom row shows only two
 * time labels, in the first and last of five cells, and initTime replaces them. A bar's colour
 * depends on whether its y equals 50.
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
import java.util.List;
import java.util.Map;

public class TjsView extends LinearLayout {

	List<Map<String, Object>> msglist = new ArrayList<Map<String, Object>>() ;
	public int maxvalue = 400 ;
	Context context ;
	
	/**
	 * The XML constructor adds no labels, so for a view built this way only initTime fills
	 * timelist.
	 */
	public TjsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		setBackgroundColor(Color.WHITE) ;	
        invalidate();
	}

	public TjsView(Context context) {
		super(context);
		this.context = context ;
		// Five entries with blank middle cells, so slotWidth is a fifth of the width and only the
		// end cells show text.
		timelist.add("00:00") ;
		timelist.add("") ;
		timelist.add("") ;
		timelist.add("") ;
		timelist.add("00:00") ;
		setBackgroundColor(Color.TRANSPARENT) ;	
        invalidate();
	}

	List<String> timelist = new ArrayList<String>() ;
	/**
	 * Keeps exactly five entries so the cell width stays the same; only the texts of the first and
	 * last cells change.
	 */
	public void initTime(String beginTime, String endTime) {
		timelist.clear() ;
		timelist.add(beginTime) ;
		timelist.add("") ;
		timelist.add("") ;
		timelist.add("") ;
		timelist.add(endTime) ;
	}
	
	/**
	 * Copies the entries into this view's own list and calls invalidate so the bars are redrawn.
	 */
	public void refview(List<Map<String, Object>> msglist) {
		this.msglist.clear() ;
		this.msglist.addAll(msglist) ;
		invalidate() ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
    	int pading = Tools.dip2px(context, 20) ;
    	
    	// A height of 400 with pading 40 leaves viewlayheight 280, and the bars stand on the
    	// baseline at 300.
    	int viewlayheight = getMeasuredHeight() - pading - pading * 2 ;
    	int viewwidth = getMeasuredWidth() - pading ;
    	System.out.println(viewlayheight + ":" + viewwidth) ;
    	
    	paint.setColor(Color.LTGRAY) ;
    	
    	
    	int slotWidth = viewwidth / timelist.size() ;
    	int lt = viewlayheight / 4 ;
    	int maxy = 0 ;
    	// maxy ends as 4 * lt, which is viewlayheight rounded down to a multiple of 4.
    	for(int i = 0 ; i < 5 ; i ++ ) {
    		maxy = lt * i ;
    	}
    	
    	// Blank labels still take up a cell, which keeps the end labels at the outer cells.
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
    		float valuey = Float.parseFloat(member.get("y").toString()) ;
    		// Each map needs x, y and w. w is the bar width in pixels and is added to left without
    		// scaling.
    		float pw = Float.parseFloat(member.get("w").toString()) ;

    		// This is an exact float comparison: only a y of exactly 50 gets the first colour, and
    		// every other value gets the second.
    		if(valuey == 50)
    			paint.setColor(Color.parseColor("#842aff")) ;
    		else
    			paint.setColor(Color.parseColor("#5300c5")) ;
    		
    		float left = slotWidth / 2 + pading / 2 + valuex ;
    		// With b 0.7 and the baseline at 300, y 50 gives top 265, a bar 35 px tall; y 0 gives
    		// a bar of zero height.
    		int top = (int)( pading / 2 + viewlayheight - valuey * b );
    		int bottom = pading / 2 + viewlayheight ;
    		canvas.drawRect(new RectF(left, top , pw + left, bottom), paint);
    	}
	}
	

	/**
	 * Centres the text in rect: the baseline is set from the font metrics so the text sits
	 * mid-height, and CENTER alignment places it at centerX.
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
