/*
 * Draws a range chart. Each entry becomes a narrow translucent bar between its y and y2 values,
 * placed at a raw x offset, on a scale of plot height over maxvalue. refview replaces the data and
 * asks for a redraw. onDraw uses timelist only to size slotWidth, and an empty list draws no bars.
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

public class TjqView extends LinearLayout {

	List<Map<String, Object>> msglist = new ArrayList<Map<String, Object>>() ;
	public int maxvalue = 400 ;
	Context context ;
	/**
	 * Used when the view is inflated from XML: it gets a white background and the same five
	 * labels.
	 */
	public TjqView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		setBackgroundColor(Color.WHITE) ;	
        invalidate();
		timelist.addAll(Arrays.asList("00:00", "06:00", "12:00", "18:00", "24:00")) ;
	}

	/**
	 * Used when the view is built in code, as TjMainView does; the background is transparent.
	 */
	public TjqView(Context context) {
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
	 * Copies the entries into this view's own list and calls invalidate so onDraw runs with them.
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
    	
    	// Three paddings come off the height, so a height of 400 with pading 40 leaves 280 and
    	// puts the baseline at 300.
    	int viewlayheight = getMeasuredHeight() - pading - pading * 2 ;
    	int viewwidth = getMeasuredWidth() - pading ;
    	// Prints the plot size to standard output on every draw.
    	System.out.println(viewlayheight + ":" + viewwidth) ;
    	
    	paint.setColor(Color.LTGRAY) ;
    	
    	
    	// With the five labels each column step slotWidth is a fifth of the usable width.
    	int slotWidth = viewwidth / timelist.size() ;
    	int lt = viewlayheight / 4 ;
    	int maxy = 0 ;
    	// maxy ends as 4 * lt, the plot height rounded down to a multiple of 4, and b is derived
    	// from it.
    	for(int i = 0 ; i < 5 ; i ++ ) {
    		maxy = lt * i ;
    	}
    	
    	// pixels per unit of value
    	float b = maxy * 1f / maxvalue ;
    	System.out.println(b) ;
    	
    	for(int i = 0 ; i < msglist.size() ; i ++ ) {
    		Map<String, Object> member = msglist.get(i) ;
    		float valuex = Float.parseFloat(member.get("x").toString()) ;
    		float valuey = Float.parseFloat(member.get("y").toString()) ;
    		// Each map needs x, y and y2 whose toString parses as a float; any missing key or
    		// non-numeric value throws during drawing.
    		float valuey2 = Float.parseFloat(member.get("y2").toString()) ;

    		// With b 0.7 and the baseline at 300, y 100 and y2 200 give a bar from 160 down to 230
    		// px. The int casts cut its top and bottom to whole pixels.
    		paint.setColor(Color.argb(80, 255, 255, 255)) ;
    		
    		// range bar from y2 (top) down to y (bottom)
    		canvas.drawRect(new RectF(slotWidth / 2 + pading / 2+ valuex, (int)(pading / 2 + viewlayheight - valuey2 * b), slotWidth / 2 + pading / 2 + valuex + Tools.dip2px(context, 3), (int)(pading / 2 + viewlayheight - valuey * b)), paint);

    		// The two dots mark the bar's ends at y and y2, offset radius / 2 to the right of the
    		// bar's left edge.
    		paint.setColor(Color.WHITE);
	    	paint.setAntiAlias(true); 
    		float radius = Tools.dip2px(context, 0) ;
    		canvas.drawCircle(slotWidth / 2 + pading / 2+ valuex + radius / 2f, pading / 2 + viewlayheight -  valuey * b, radius, paint);
    		canvas.drawCircle(slotWidth / 2 + pading / 2+ valuex + radius / 2f, pading / 2 + viewlayheight -  valuey2 * b, radius, paint);
    	}
	}
	

	/**
	 * Centres the text vertically by placing the baseline so the font's top-to-bottom span sits
	 * mid-rect, and horizontally through CENTER alignment at centerX.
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
