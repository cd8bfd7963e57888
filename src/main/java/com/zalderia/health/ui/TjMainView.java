/*
 * Shows one chart, chosen by a numeric type, next to a column of axis labels inside the layout
 * that the constructor inflates. loadView must run first. It builds the chart for the type, adds
 * it to the container, and after 5 ms has the main-thread handler run refview, which writes the
 * axis labels and stretches the chart. refTTT then sets the shared maxvalue, relabels the axis,
 * shows the label column for most types and passes the data list to the chart that loadView built.
 * The type, maxvalue and the nine chart fields are the state these methods share.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import java.util.List;
import java.util.Map;

public class TjMainView extends LinearLayout {

	LinearLayout linearLayout ;
	LinearLayout leftview ;
	/**
	 * One loadView call with a type from 1 to 9 sets exactly one of these nine chart fields.
	 * refview and refTTT then find that chart by null checks and by type.
	 */
	TjbView tjbView = null ;
	TjqView tjqView = null ;
	TjzView tjzView = null ;
	TjsView tjsView = null ;
	TjpView tjpView = null ;
	BMPView bmpView = null ;
	CVRRView cvrrView = null ;
	HRVView hrvView = null ;
	/**
	 * Type 9 also uses an HRVView, but keeps it in its own field, apart from the type 8 chart.
	 */
	HRVView tempView = null ;
	/**
	 * refTTT passes these begin and end labels to the type 4 chart through initTime, so set them
	 * before calling refTTT.
	 */
	public String bTime ;
	public String eTime ;
    Context context ;
	public TjMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the inflater service is unavailable, the constructor stops here and the layout and
        // both container fields are never set.
        if(mInflater == null)
        	return ;

        mInflater.inflate(R.layout.tjbsview, this);
        linearLayout = findViewById(R.id.muview);
        leftview = findViewById(R.id.leftview) ;
        // The label column stays hidden until refTTT shows it for a type that uses it.
        leftview.setVisibility(View.GONE) ;
	}
	
    /**
     * loadView stores this type, refview reads it for the % suffix and refTTT reads it to pick the
     * chart; a value outside 1 to 9 builds no chart.
     */
    int type ;
    public void loadView(int type) {
    	this.type = type ;
    	if(type == 1) {
    		tjbView = new TjbView(context) ;
    		linearLayout.addView(tjbView) ;
    	} else if(type == 2) {
    		tjzView = new TjzView(context) ;
    		linearLayout.addView(tjzView) ;
    	} else if(type == 3) {
    		tjqView = new TjqView(context) ;
    		linearLayout.addView(tjqView) ;
    	} else if(type == 4) {
    		tjsView = new TjsView(context) ;
    		linearLayout.addView(tjsView) ;
    	} else if(type == 5) {
    		tjpView = new TjpView(context) ;
    		linearLayout.addView(tjpView) ;
    	} else if(type == 6) {
    		bmpView = new BMPView(context) ;
    		linearLayout.addView(bmpView) ;
    	} else if(type == 7) {
    		cvrrView = new CVRRView(context) ;
    		linearLayout.addView(cvrrView) ;
    	} else if(type == 8) {
    		hrvView = new HRVView(context) ;
    		linearLayout.addView(hrvView) ;
    	} else if(type == 9) {
    		tempView = new HRVView(context) ;
    		linearLayout.addView(tempView) ;
    	}
    	
        // new Handler() with no argument binds to the calling thread's looper, so loadView must be
        // called from a looper thread. After 5 ms its Runnable forwards to the main-looper
        // handler, which runs refview on the UI thread.
        new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0) ;
			}
        	
        }, 5) ;
    }
    
    int maxvalue = 400 ;
    /**
     * This handler is bound to the main looper, so any message it receives, whatever its what
     * value, runs refview on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refview() ;
		}
    	
    } ;
    
    /**
     * Runs both from the delayed message and directly from refTTT, so it always reflects the
     * current maxvalue and type.
     */
    public void refview() {
    	int pading = Tools.dip2px(context, 20) ;
    	
    	// axis labels are tagged 100..105 in the layout
    	int lvl = maxvalue / 5 ;
    	// Labels step by maxvalue / 5 in integer division. maxvalue 400 gives 0, 80, 160, 240,
    	// 320, 400, while maxvalue 7 gives 0 to 5, so the top label can fall below maxvalue.
    	for(int i = 0 ; i < 6 ; i ++ ) {
    		pading /= 2 ;
    		// findViewWithTag compares with equals, so the layout's tags must be these strings,
    		// not numbers.
    		TextView txview = findViewWithTag((100 + i) + "") ;
    		// Type 5 shows the same numbers as percentages, for example 80%.
    		if(type == 5) {
    			txview.setText( (lvl * i) + "%");
    		} else {
    			txview.setText( (lvl * i) + "");
    		}
    	}
    	// One params object goes to the first non-null chart in this order; after a single
    	// loadView call that is the chart it built.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	
    	if(tjbView != null) {
    		tjbView.setLayoutParams(params) ;
    	} else if(tjzView != null) {
    		tjzView.setLayoutParams(params) ;
    	} else if(tjqView != null) {
    		tjqView.setLayoutParams(params) ;
    	} else if(tjsView != null) {
    		tjsView.setLayoutParams(params) ;
    	} else if(tjpView != null) {
    		tjpView.setLayoutParams(params) ;
    	} else if(bmpView != null) {
    		bmpView.setLayoutParams(params) ;
    	} else if(cvrrView != null) {
    		cvrrView.setLayoutParams(params) ;
    	} else if(hrvView != null) {
    		hrvView.setLayoutParams(params) ;
    	} else if(tempView != null) {
    		tempView.setLayoutParams(params) ;
    	}
    }
    
	/**
	 * Uses the chart field that loadView filled for the same type. For a type outside 1 to 9, only
	 * the axis labels change.
	 */
	public void refTTT(List<Map<String, Object>> msglist , int maxvalue) {
		// maxvalue is stored before refview so the axis labels use the new maximum, then copied
		// into the chart so its scale matches the labels.
		this.maxvalue = maxvalue ;
		
		refview();
		
		// Types 2 and 4 keep the label column hidden; every other type shows it.
		if(type == 1) {
			leftview.setVisibility(View.VISIBLE) ;
			tjbView.maxvalue = maxvalue ;
			tjbView.refview(msglist);
		} else if(type == 2) {
			tjzView.maxvalue = maxvalue ;
			tjzView.refview(msglist);
		} else if(type == 3) {
			leftview.setVisibility(View.VISIBLE) ;
			tjqView.maxvalue = maxvalue ;
			tjqView.refview(msglist);
		} else if(type == 4) {
			tjsView.maxvalue = maxvalue ;
			// initTime runs before refview, so the new end labels are in place when the chart
			// redraws with the data.
			tjsView.initTime(bTime, eTime) ;
			tjsView.refview(msglist);
		} else if(type == 5) {
			leftview.setVisibility(View.VISIBLE) ;
			tjpView.maxvalue = maxvalue ;
			tjpView.refview(msglist);
		} else if(type == 6) {
			leftview.setVisibility(View.VISIBLE) ;
			bmpView.maxvalue = maxvalue ;
			bmpView.refview(msglist);
		} else if(type == 7) {
			leftview.setVisibility(View.VISIBLE) ;
			cvrrView.maxvalue = maxvalue ;
			cvrrView.refview(msglist);
		} else if(type == 8) {
			leftview.setVisibility(View.VISIBLE) ;
			hrvView.maxvalue = maxvalue ;
			hrvView.refview(msglist);
		} else if(type == 9) {
			leftview.setVisibility(View.VISIBLE) ;
			tempView.maxvalue = maxvalue ;
			tempView.refview(msglist);
		}
	}
}
