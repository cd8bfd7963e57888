/*
 * Shows one day of HRV readings for the user whose id arrives in the devId extra, as a line chart,
 * the hourly view tjMainView8 and a list. loadMsg turns the day offset indexTime into a yyyy-MM-dd
 * date, puts it in the label and calls getHrv. The reply is parsed into hrv_bean and passed
 * through handler to setData, which rebuilds slist, the chart and the hourly averages. The arrows
 * step the offset through a 31-day window. The share button writes an image, and its path is kept
 * so the image can be deleted on the next share or when the activity ends.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SpoHRVAdapter;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * @Description: HRV详情
 */
public class HRVCareDetailActivity extends BaseActivity{
	private LineChart mLineChart;
	private SpoHRVAdapter adapter;
	private TjMainView tjMainView8;
	private TextView timelal;
	/**
	 * Readings for the shown day; after setData filters and caps them, each has an hrv from 1 to
	 * 150.
	 */
	List<Spo2Info> slist=new ArrayList<>();
	/**
	 * Day offset from today: 0 is today and -30 is thirty days back. The arrow handlers keep it in
	 * that range.
	 */
	long indexTime=0;
	private FriendCareDataBean hrv_bean;
	String sharePath="";
	private OkHttpClient client;
	/**
	 * Built in a field initializer, so it is bound to the main thread's looper, and setData runs
	 * there rather than in the HTTP callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// 10011 is the only code sent, by getHrv once a reply is parsed.
			if (msg.what == 10011) {
				setData();
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cvrr_sec);
		// changeTitle fills bar through getBar, so it must come before showBack and before
		// findViews, which uses bar for the share button.
		changeTitle("HRV");
		showBack();
		findViews();
		ImmersionBar.with(this)
				.statusBarDarkFont(true, 0.2f)
				.navigationBarDarkIcon(true,0.2f)
				.init();
		bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
		bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color,null));
		bar.setLeftBtnImage(R.mipmap.backbtn2);
	}
	private void findViews() {
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
		ListView listview=findViewById(R.id.listview);
		adapter=new SpoHRVAdapter(_context, slist);
		listview.setAdapter(adapter);
		// The header is inflated without a parent and added to the list, so the chart and the
		// hourly view scroll with the rows.
		View view= getLayoutInflater().inflate(R.layout.head_hrv_sec, null);
		listview.addHeaderView(view);
		mLineChart = view.findViewById(R.id.line_chart);
		mLineChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// While a finger is down on the chart, the list is told not to intercept, so drags
				// reach the chart; lifting the finger gives scrolling back to the list. Returning
				// false leaves the event to the chart.
				if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					listview.requestDisallowInterceptTouchEvent(false);
				}else{
					listview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		tjMainView8=view.findViewById(R.id.tjbsView);
		tjMainView8.loadView(8);
		timelal=this.findViewById(R.id.timelal);
		ImageView leftBtn=this.findViewById(R.id.letfBtn);
		ImageView rightBtn=this.findViewById(R.id.rightBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one day back; going past -30 wraps to today, e.g. -30 then left gives 0.
				indexTime--;
				if(indexTime< -30){
					indexTime=0;
				}
				loadMsg();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one day forward; going past today wraps to thirty days back, e.g. 0 then
				// right gives -30.
				indexTime++;
				if(indexTime>0){
					indexTime= -30;
				}
				loadMsg();
			}
		});
		// Loads today on opening, since indexTime starts at 0.
		loadMsg();

		bar.showShareButtonVisualable(true);
		bar.setRight2OnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View v) {
				Share();
			}
		});
	}
	public void Share(){
		// The previous image is removed first, so sharePath only ever holds the latest file.
		deleteShareImage();
		sharePath=Utils.share(this,"HRV");
	}

	private void deleteShareImage(){
		Utils.deleteShare(this, sharePath);
		sharePath="";
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteShareImage();
	}

	private void loadMsg() {
		// The rows are emptied before the request, so the old day's readings are not shown under
		// the new date.
		slist.clear();
		adapter.notifyDataSetChanged();

		SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("yyyy-MM-dd");
		// indexTime is a long, so the product is computed in long: -30 gives -2,592,000,000 ms,
		// which is outside the int range.
		Date    curDate    =    new    Date(System.currentTimeMillis()+indexTime*24*60*60*1000);//当前时间按偏移天数计算
		String    date_str    =    formatter.format(curDate);
		System.out.println("chong----------date=="+date_str);
		// The label text also serves as the current day, and getHrv compares each reply against
		// it.
		timelal.setText(date_str);

		getHrv(date_str);

	}

	private void setData() {
		if(hrv_bean == null){
			return;
		}
		// Each answer replaces the rows, so two answers for the day are not shown twice.
		slist.clear();
		List<FriendCareHrvBean> hrvs=new ArrayList<FriendCareHrvBean>();
		try{
			// Each data entry's mlist is itself a JSON string of readings; each one is parsed and
			// merged. A parse failure is printed, and the readings gathered before it are kept.
			for (FriendCareDataBean.Data data : hrv_bean.data) {
				hrvs.addAll(new Gson().fromJson(data.mlist,new TypeToken<List<FriendCareHrvBean>>(){}.getType()));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		for (FriendCareHrvBean b : hrvs) {
			Spo2Info info = new Spo2Info();
			info.setFriendCareHrvBean(b);
			// Zero readings are dropped and higher ones are capped, e.g. 180 is shown as 150.
			if (info.hrv != 0) {
				if (info.hrv > 150) {
					info.hrv = 150;
				}
				slist.add(info);
			}
		}
		slist = Tools.sortListBloodO2(slist);
		// ymin starts at the cap and ymax at 0, so the first reading sets both.
		int ymin = 150;
		int ymax = 0;
		List<TemperBean> list = new ArrayList<>();
		for (int k = slist.size() - 1; k >= 0; k--) {
			Spo2Info info = slist.get(k);
			if (info.hrv > 150) {
				info.hrv = 150;
			}
			// The axis gets a 20% margin each way: a single reading of 50 gives ymax 60 and ymin
			// 41, because the casts truncate.
			if (ymax < ((int) (info.hrv * 1.2))) {
				ymax = (int) (info.hrv * 1.2);
			}
			if (ymin > ((int) (info.hrv / 1.2))) {
				ymin = (int) (info.hrv / 1.2);
			}

			// timeStr must be HH:mm; x is minutes since midnight, e.g. 08:30 gives 510.
			String[] hm = info.timeStr.split(":");

			list.add(new TemperBean(info.hrv, 60 * Integer.parseInt(hm[0]) + Integer.parseInt(hm[1])));
		}
		// With no readings, two points at -1 span the whole day, 0 to 1440 minutes, on a fixed 0
		// to 150 axis, so an empty chart is still drawn.
		if (list.size() == 0) {
			list.add(new TemperBean(-1.0f, 0));
			list.add(new TemperBean(-1.0f, 24 * 60));
			CharUtil.getInstance().initTempLineChart(HRVCareDetailActivity.this, mLineChart, 150, 0, list, 5);
		} else {
			CharUtil.getInstance().initTempLineChart(HRVCareDetailActivity.this, mLineChart, ymax, ymin, list, 5);
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The width left after 105 dp is split into 24 hour columns; on a 1080 px screen at 3x
		// density that is 765 px, or 31 px per hour.
		int lineWidth = metric.widthPixels - Tools.dip2px(this, 105);
		int xlen = lineWidth / 24;
		List<Map<String, Object>> pointList = new ArrayList<Map<String, Object>>();
		// The scale starts at 100 and rises only when an hourly average is higher.
		int max=100;
		for (int h = 0; h < 24; h++) {
			int count=0;
			int avg=0;
			for (Spo2Info info : slist) {
				if (h == info.hour) {
					avg += info.hrv;
					count++;
				}
			}
			// Integer average per hour, e.g. 60 and 71 give 65; hours without readings stay at 0.
			if(count>0){
				avg = avg/count;
			}
			if(max<avg){
				max = avg;
			}
			Map<String, Object> map = new HashMap<>();
			map.put("x", xlen * h + "");
			map.put("y", avg + "");
			pointList.add(map);
		}
		tjMainView8.refTTT(pointList, max);
		adapter.notifyDataSetChanged();
	}

	private void getHrv(final String day){
		Map<String, String> parms = new HashMap<>();
		// The devId extra is required and is sent as userId.
		parms.put("userId", getIntent().getExtras().getString("devId"));
		parms.put("day",day);
		HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.HRVDAYURL, parms, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String Strjson) {
				// An answer for a day the arrows have left is dropped.
				if(Strjson != null && day.equals(timelal.getText().toString())){
					Gson gson = new Gson();
					hrv_bean = gson.fromJson(Strjson, FriendCareDataBean.class);
					handler.sendEmptyMessage(10011);
				}
			}
		});
	}

	@Override
	public void getBar() {
		// The bar is looked up once, lazily, so changeTitle can run before any other call that
		// uses bar.
		if(bar==null){
			bar=findViewById(R.id.navigationbar);
		}
	}

	@Override
	public void changeTitle(String strTitle) {
		getBar();
		bar.setTitle(strTitle);
	}

	@Override
	public void showBack() {
		bar.showLeftbtn(0);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View v) {
				backAction();
			}
		});
	}

	@Override
	public void showBack(MyOnClickListener myOnClickListener) {
		bar.showLeftbtn(0);
		bar.setLeftOnClickListener(myOnClickListener);
	}

	@Override
	public void showRightText(String strRightText, MyOnClickListener btnClickListener) {
		bar.setRightText(strRightText);
		bar.setRight1OnClickListener(btnClickListener);
	}

	@Override
	public void setRightEnable(boolean isEnable) {
		bar.setRightEnable(isEnable);
	}

	@Override
	public void backAction() {
		finish();
	}

}
