/*
 * Lists heart-record times and merges the locally saved history with records pulled from a
 * Bluetooth device through a family of 0x07 commands. A refresh asks the device for its record
 * count (07 00), then walks the records one by one with 07 01 requests and appends each record's
 * time to the list. The sync button requests one full record: samples arrive in 07 10 packets,
 * their total is checked against a 07 20 packet, and they are decoded on a worker thread that then
 * asks the device to delete the record. A 07 30 notification stores the result in the hrv table
 * and uploads it. Fields such as ecgData, index, type, numCount and record carry transfer state
 * across notifications, and a 5-second runnable and a 20-second message recover the screen if the
 * device stays silent.
 */
package com.zalderia.health.one;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.jni.ecganaly.AIData;
import com.jni.ecganaly.AIDataBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.adapter.HeartListAdapter;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIDiagnosisResultBean;
import com.zalderia.health.aidiagnosis.AIFeildActivity;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.aidiagnosis.ECGRealDataBean;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.TransUtils;
import com.zalderia.health.tools.UserUdid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

public class HeartListActivity extends BaseActivity implements Observer {

	
	private HeartListAdapter adapter;
	private ListView listview;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Record time strings shown by the adapter; after a device walk the device times come first
	 * and the local history follows.
	 */
	private List<String> msglist=new ArrayList<>();
	byte ecgData[]=new byte[]{};//心电数据

	private int ecgDataLength;//心电数据的总长度
	private String timeStr;
	/**
	 * num is the record count from the 07 00 reply; type is the mode last passed to getECGData (0
	 * while walking the list, 1 after pressing sync).
	 */
	private int num, type;
	/**
	 * numCount is the next record index to request during the walk; record is the last 07 10
	 * sequence number seen, used to drop repeated packets.
	 */
	private int  numCount=1,record=1;
	/**
	 * List position of the record being synced, later passed to deleteECGData.
	 */
	private  int index;
    private    String recordTime;//时间
	private ProgressDialog progressDialog;
	private Dialog mLoading;
	private  int hrv;
	public  int timeL =946684800; //2000-01-01 00:00:00 UTC 的秒数
	/**
	 * Fallback posted 5 seconds after a refresh starts: shows only local history and stops the
	 * spinner if the device walk has not finished.
	 */
	private Runnable runnable =new Runnable() {
		@Override
		public void run() {
			msglist.clear();
			//获取本地历史心率记录
			msglist.addAll(Tools.readHrList(_context));
			adapter.notifyDataSetChanged();
			refreshLayout.finishRefresh();

		}
	};
	/**
	 * Runs on the main looper, so both cases can touch dialogs and start activities.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted 1 second after the detection button; reads the stored hrv row for
				// recordTime and decides which diagnosis screen to open.
				case 10010: {
					if (progressDialog != null)
						progressDialog.dismiss();
					AIDataBean aiData = new AIDataBean();
					android.database.sqlite.SQLiteDatabase dbHelper = DBHelper.getInstance(HeartListActivity.this);
					String sql = "select * from hrv where stimeFormat=? order by stimeFormat asc";
					Cursor cursor = dbHelper.rawQuery(sql, new String[]{recordTime});
					// A null or closed cursor opens nothing; the progress dialog is already gone.
					if (cursor == null || cursor.isClosed()) {
					} else {
						String id = null, bp = null, heart = null;
                        int age=0,sex=0;
						// Only the first matching row is read; with no row, aiData keeps its
						// defaults and id, bp and heart stay null.
						if (cursor.moveToNext()) {
							id = cursor.getString(cursor.getColumnIndex(""));
							bp = cursor.getString(cursor.getColumnIndex(""));
							heart = cursor.getString(cursor.getColumnIndex("heart"));
							age = cursor.getInt(cursor.getColumnIndex("age"));
							sex = cursor.getInt(cursor.getColumnIndex(""));
							// Heart is stored as text, parsed, then narrowed to a short.
							aiData.heart = (short) Integer.parseInt(heart);
							int afflag = cursor.getInt(cursor.getColumnIndex("afflag"));
							aiData.is_atrial_fibrillation = (afflag != 0);
							aiData.qrstype = cursor.getInt(cursor.getColumnIndex("qrstype"));
						}

						cursor.close();
						BluetoothDevice device = BleHandler.getInstance(HeartListActivity.this).myDevice;
						// Opens the diagnosis screen for qrstype 1, 5 or 9, for atrial
						// fibrillation, or for any named connected device unless ECG test mode is
						// on and the name contains none of the three checked substrings.
						if (aiData.qrstype == 1 || aiData.qrstype == 5|| aiData.qrstype==9 || aiData.is_atrial_fibrillation ||
								(device != null && device.getName() != null &&
										!(ProductUtil.isEcgTestMode(HeartListActivity.this)
										&& !device.getName().toUpperCase().contains("") &&
										!device.getName().toUpperCase().contains("") &&
										!device.getName().toUpperCase().contains("")))) {
							Intent intent = new Intent(HeartListActivity.this, AIDiagnosisActivity.class);
							intent.putExtra("timeStr", recordTime);
							intent.putExtra("data", aiData);
							intent.putExtra("", id);
							intent.putExtra("", bp);
							intent.putExtra("age", age);
							intent.putExtra("", sex);
							intent.putExtra("heart", heart);
							startActivity(intent);
						} else {
							Intent intent = new Intent(HeartListActivity.this, AIFeildActivity.class);
							startActivity(intent);
						}
					}
					break;
				}
				// 1287 equals 0x507, the 20-second sync timeout; it acts only while the loading
				// dialog is still showing and resets transfer state so the next sync starts clean.
				case 1287: {
					if (!isFinishing()) {
						if (mLoading != null && mLoading.isShowing()){
							index = 0;
							ecgData = new byte[]{};
							ecgDataLength = 0;
							type = 0;
							numCount = 1;
							record = 1;
							mLoading.dismiss();
							Tools.showAlert3(HeartListActivity.this, getString(R.string.synchronization_failed));

						}
					}

					break;
				}
				default:
					break;
			}
		};
	};


	@Override
	public void update(Observable o, Object arg) {
		Map value=(Map)arg;
		
		if(Integer.parseInt(value.get("key").toString())==1){
			byte data[]=(byte[]) value.get("");
			if(data==null||data.length<2){
				return;
			}
			// Reply to 07 00: byte 4 equal to 0xFB ends the walk at once with local history,
			// otherwise bytes 5 and 6 give the record count.
			if(data[0]==7&&data[1]==0){
				if(data.length<5){
					return;
				}
				if(data[4]==(byte)0xFB){
					msglist.clear();
					msglist.addAll(Tools.readHrList(_context));
					adapter.notifyDataSetChanged();
					handler.removeCallbacks(runnable);
					refreshLayout.finishRefresh();
					mLoading.dismiss();
				}else{
					if(data.length<7){
						return;
					}
					// Byte 6 is placed before byte 5, so byte 6 is the high byte; bytes 5 = 0x03
					// and 6 = 0x01 give 0x0103, which is 259.
					num=Integer.valueOf(Tools.byteToHexString(new byte[]{data[6],data[5]}),16);//总的记录条数
					if(num>0){
						// Starts the walk at record 0; numCount is already 1, so later replies
						// request 1 up to num-1.
						getECGData(0,0);
					}else{
						msglist.clear();
						//获取本地历史心率记录
						msglist.addAll(Tools.readHrList(_context));
						adapter.notifyDataSetChanged();
						handler.removeCallbacks(runnable);
						refreshLayout.finishRefresh();
						mLoading.dismiss();
					}
				}
				
			}else if(data[0]==7&&data[1]==1){
				if(data.length<20){
					return;
				}
				
				// Bytes 7 to 10 hold seconds counted from timeL, reversed so the most significant
				// byte comes first.
				byte b[] = new byte[] { data[10], data[9], data[8], data[7] };//时间 ，单位秒
				// Adds timeL, converts to milliseconds and subtracts the Tools offset; a device
				// value of 3600 gives (946684800 + 3600) * 1000 minus that offset.
				long time = (timeL + TransUtils.Bytes2Dec(b))*1000L - Tools.getTimeOffset();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 		timeStr = format.format(new Date(time));//转换为可读格式yyyy -MM-dd HH:mm
				//心电数据部分的数据长度
				b = new byte[] { data[17], data[16], data[15], data[14] };
				ecgDataLength=TransUtils.Bytes2Dec(b);
				byte[] b1=new byte[]{data[19], data[18]};
				TransUtils.Bytes2Dec(b1);
				// Only the listing walk appends; during a sync this header just sets timeStr and
				// ecgDataLength.
				if(type==0){
					msglist.add(timeStr);
					if(num>0){
						// With num 3: the reply for record 0 requests 1 (numCount becomes 2), the
						// next requests 2 (numCount 3), and the third finishes, appends local
						// history and resets numCount to 1.
						if(numCount<num){
							getECGData(numCount,0);
							numCount++;	
						}else{
							msglist.addAll(Tools.readHrList(_context));
							adapter.notifyDataSetChanged();
							numCount = 1;
							refreshLayout.finishRefresh();
							handler.removeCallbacks(runnable);
							mLoading.dismiss();
						}
					}
				}
				
				
			}else if(data[0]==7&&data[1]==0x10){//中间的心电数据
				if(data.length<8){
					return;
				}
				// Byte 5 is the packet sequence number; a packet whose number equals the previous
				// one is skipped.
				int record=data[5]&0xFF;//当前的包序号
				if(record!=this.record){//防止重复
					this.record=record;
					// Payload is byte 6 up to the third-last byte; a 20-byte packet adds 12 bytes,
					// which is 4 samples.
					int len=data.length-8;
					byte d[]=new byte[len];
					for(int i=0;i<len;i++){
						d[i]=data[i+6];
					}
					ecgData=Tools.byteMerger(ecgData,d);
				}
				
			}else if(data[0]==7&&data[1]==0x20){//一组心电数据
				if(data.length<11){
					return;
				}
				// Bytes 7 to 10 give a byte count; if it differs from the header length, the
				// device is answered with 0 when the buffer size matches it and 1 otherwise; if it
				// equals the header length, decoding starts instead.
				byte b[]=new byte[]{data[10],data[9],data[8], data[7]};
				int count=TransUtils.Bytes2Dec(b);//心电数据部分的数据长度
				if(count!=ecgDataLength){
					if(ecgData.length==count){
						replyECGData(0);
					}else{
						replyECGData(1);
					}
				}else{
					// Decoding runs off the main thread; perECGData writes ecgData, hrv, rri and
					// nativeList.
					new Thread(new Runnable() {
						@Override
						public void run() {
							perECGData();
						}
					}).start();

				}
			}else if (data[0] == 7 && data[1] == 0x30){
				// Sync finished: transfer state is reset before the result is stored and uploaded.
				index = 0;
				ecgData = new byte[]{};
				ecgDataLength = 0;
				type = 0;
				numCount = 1;
				record = 1;
				mLoading.dismiss();
				String timeStrs = this.timeStr + ":00";
				Tools.saveHrList(nativeList,timeStrs,_context);//将操作的标记存起来
				AIDataBean aiData = AIData.getInstance().getAIResult();
				BluetoothDevice device = BleHandler.getInstance(this).myDevice;
				// For a device name containing any of the three checked substrings, a result that
				// is not already 1, 5, 9 or atrial fibrillation is forced to qrstype 1.
				if ((device.getName() .toUpperCase().contains("") ||
						device.getName() .toUpperCase().contains("") ||
						device.getName() .toUpperCase().contains("")) &&
						(aiData.qrstype != 1 && aiData.qrstype != 5 && aiData.qrstype != 9 && !aiData.is_atrial_fibrillation)){
					aiData.qrstype = 1;
				}
				// Sorting makes the middle element the median; [60, 72, 80] gives 72, and an even
				// size takes the upper middle, index 2 of 4, then clamps to 30 to 200.
				Collections.sort(rri);
		 		int avrRri=0;
		 		if(rri.size()>0){
		 			avrRri=rri.get(rri.size()/2);//取rri的中位数作为心率值
		 			if(avrRri<30)
		 				avrRri=30;
		 			if(avrRri>200)
		 				avrRri=200;
		 		}
				// Values go in as quoted literals; bp, maxBP and minBP are always 0 here.
				String sql = "INSERT INTO hrv (stimeFormat,heart,bp,hrv,maxBP,minBP, afflag, qrstype, age, sex) " +
						"VALUES ('" + timeStrs + "','" + avrRri + "','" + "0" + "','" + hrv + "','" + "0" + "','" + "0" + "','" + (aiData.is_atrial_fibrillation ? 1 : 0) + "','" + aiData.qrstype + "','"
						+ Tools.readAge(this) + "','" + Tools.readSex(this)  + "')";
				DBHelper.getInstance(this).execSQL(sql);
				// Triggers onRefresh so the list reloads with the new record.
				refreshLayout.autoRefresh();

				//上传诊断结果
				AIDiagnosisResultBean aiDiagnosisResultBean = new AIDiagnosisResultBean();
				aiDiagnosisResultBean.userId = UserUdid.getudid(this);
				try {
					// The minute pattern reads only the leading part of timeStrs, so the added
					// ":00" is ignored; a parse failure leaves time unset.
					aiDiagnosisResultBean.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeStrs).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				aiDiagnosisResultBean.hrHz = hrv;
				aiDiagnosisResultBean.hhhh = avrRri;
				aiDiagnosisResultBean.maxb = 0;
				aiDiagnosisResultBean.minb = 0;
				aiDiagnosisResultBean.data = new Gson().toJson(nativeList);
				aiDiagnosisResultBean.age = Tools.readAge(_context);
				aiDiagnosisResultBean.sex = Tools.readSex(_context);
				aiDiagnosisResultBean.medicalResult.afflag = aiData.is_atrial_fibrillation ? 1 : 0;
				aiDiagnosisResultBean.medicalResult.qrstype = aiData.qrstype;
				List<AIDiagnosisResultBean> list = new ArrayList<>();
				list.add(aiDiagnosisResultBean);
				EventBus.getDefault().post(new ECGData());
				uploadLocalService(new Gson().toJson(list));

				//加入心电原始数据上传功能
				List<ECGRealDataBean> nativeDataList = new ArrayList<>();
				ECGRealDataBean ecgRealDataBean = new ECGRealDataBean();
				// Reads the device from BleHandler again for its address and name.
				ecgRealDataBean.bangleMac = BleHandler.getInstance(this).myDevice.getAddress();
				ecgRealDataBean.bangleName = BleHandler.getInstance(this).myDevice.getName();
				try {
					ecgRealDataBean.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeStrs).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ecgRealDataBean.userId = UserUdid.getudid(this);
				ecgRealDataBean.ecgOriginal = new Gson().toJson(nativeList);
				nativeDataList.add(ecgRealDataBean);
				// The raw samples are uploaded only when the stored flag reads "true", which is
				// also its default.
				if ("true".equals(Tools.readString("ECGUPLOADENABLE",this,"true"))){
					uploadNativeLocalService(new Gson().toJson(nativeDataList));
				}

			}
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_heart_list);
		// Registers for device notifications in update; removed again in onDestroy.
		SubObserver.getInstance().addObs(this);
		changeTitle(getString(R.string.record));//心率 record
		showBack();
		// These creators are static, so they set the header and footer for every
		// SmartRefreshLayout built afterwards.
		SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
			@Override
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
				layout.setPrimaryColorsId(R.color.white, R.color.text_a3a);//全局设置主题颜色
				return new ClassicsHeader(context);//指定为经典Header
			}
		});
		//Sets Footer default
		SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
			@Override
			public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
				//指定为经典Footer
				return new ClassicsFooter(context).setDrawableSize(30);
			}
		});
		if (NetTools.isMecare()){
			ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
			findViewById(R.id.heart_list_trand_bg).setBackground(null);
		}else {
			Tools.setBarColor(this,findViewById(R.id.view));
		}
		mLoading=DialogUtils.createLoadingDialog(this);
		listview=findViewById(R.id.listview);
		adapter=new HeartListAdapter(_context,msglist);

		RelativeLayout headLineBtn = findViewById(R.id.headLineBtn);
		// The trend page needs a login; it picks the localized page by R.string.lan.
		headLineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.readLogin(HeartListActivity.this)){
					Intent intentAIWeb = new Intent(_context, AIWebActivity.class);
					intentAIWeb.putExtra("is_start_trend",true);
					intentAIWeb.putExtra("title",getString(R.string.Trend_tracking));
					if (getString(R.string.lan).equals("")){
						intentAIWeb.putExtra("url","https://ecg-reports.example:8080/app/ECG_Report_Trend/hrRecordcn.html");//历史记录
					}else {
						intentAIWeb.putExtra("url","https://ecg-reports.example:8080/app/ECG_Report_Trend/hrRecorden.html");//历史記錄
					}
					startActivity(intentAIWeb);
				}else {
					Tools.showAlert3(HeartListActivity.this, getString(R.string.please_login));
				}
			}
		});

		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.autoRefresh();//第一次进入触发自动刷新
		refreshLayout.setEnableLoadmore(false);//禁止上拉加载更多
		refreshLayout.setEnableAutoLoadmore(false);//禁止自动加载更多
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {//设置控件的下拉刷新监听
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Restarts the 5-second fallback and clears the list; devices with history upload
				// query their record count, others show local history only.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 5000);
				msglist.clear();
				adapter.notifyDataSetChanged();
				if(ProductUtil.isShowEcgHistoryUpload(HeartListActivity.this)){
					queryHistoryECGCount();//获取设备记录的数量
				}else{
					msglist.addAll(Tools.readHrList(_context));
					adapter.notifyDataSetChanged();
					refreshlayout.finishRefresh();
					handler.removeCallbacks(runnable);

				}

			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		adapter.setOnCall(new HeartListAdapter.OnCall() {

			@Override
			public void setInfo(View view, int position) {
				switch (view.getId()) {
				// Sync requests record position with type 1 and arms the 20-second timeout handled
				// as 1287.
				case R.id.btn_sycn://同步
					index=position;
					getECGData(position,1);
					timeStr=msglist.get(position);
					mLoading.show();
					handler.removeMessages(0x507);
					handler.sendEmptyMessageDelayed(0x507, 20000);
					break;
				// The dialog is reused after its first creation; case 10010 dismisses it.
				case R.id.tv_jiance: {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(HeartListActivity.this, getString(R.string.prompt), getString(R.string.Being_tested), true, false);
						} else {
							progressDialog.show();
						}
						recordTime = msglist.get(position);
						handler.sendEmptyMessageDelayed(10010, 1000);
					}
					break;
				case R.id.tv_jilu://病例信息录入
					recordTime=msglist.get(position);
					Intent intent=new Intent(_context, HeartMsgActivity.class);
					intent.putExtra("timeStr",recordTime);
					startActivity(intent);
					break;
				}
				
			}
		});
		// Long press removes the entry from local storage and the list only; no device command is
		// sent.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int index, long id) {
				new AlertDialog.Builder(HeartListActivity.this)
                .setTitle(_context.getString(R.string.delete)+"?")
                .setMessage(_context.getString(R.string.delete)+"?")
                .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
					@Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                        Tools.delHrList(msglist.get(index),_context);
						msglist.remove(index);
						adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(_context.getString(R.string.cancel), null)
                .show();
				
				return true;
			}
		});
	}

	//查询本地记录数量
	public void queryHistoryECGCount(){
		// Framed by Tools.makeSend; the reply is handled in update under 07 00.
		byte []send=Tools.makeSend(new byte[]{0x07, 0x00});
		BleHandler.getInstance(getApplication()).sendMsg(send);
	}
	//请求心电数据，第0个从0开始记录
	public void getECGData(int index,int type){
		this.type=type;
		// Stores type first so the 07 01 reply is handled in the right mode; index is cast to one
		// byte, so positions above 255 wrap.
		byte []send=Tools.makeSend(new byte[]{0x07,0x01,0x00,(byte)index,0x00,(byte)type});
		BleHandler.getInstance(getApplication()).sendMsg(send);
	}
	//回复心电数据的状态。0x00回复正常，0x01回复异常
	public void replyECGData(int mesg){
		// Sent only from the length check in update.
		byte []send=Tools.makeSend(new byte[]{0x07,0x20,0x00,(byte)(mesg)});
		BleHandler.getInstance(getApplication()).sendMsg(send);
	}
	//删除固定序号的记录
	public void deleteECGData(int index){
		// Sent after decoding, with the synced list position.
		byte []send=Tools.makeSend(new byte[]{0x07, 0x02, 0x00, (byte) index});
		BleHandler.getInstance(getApplication()).sendMsg(send);
	}
	/**
	 * Per-beat heart rates in beats per minute, filled by perECGData.
	 */
	List<Integer> rri = new ArrayList<>();
	/**
	 * Static, so decoded samples are shared across instances; saved with the record and uploaded
	 * as JSON.
	 */
	static List<Integer> nativeList = new ArrayList<>();

	/**
	 * Resets both analysers, then decodes each 3-byte group as a little-endian signed 24-bit
	 * sample; bytes left over after the last full group are ignored.
	 */
	private void perECGData(){
		rri.clear();
		nativeList.clear();
        HealthApplication.getInstance().initHeart(250,ProductUtil.isEncryption(getApplication()));
        AIData.getInstance().initAIData();
		for (int i = 0,len=ecgData.length/3;i<len;i++){
			int data=(ecgData[i*3]&0xFF)+((ecgData[i*3+1]&0xFF)<<8)+((ecgData[i*3+2]&0xFF)<<16);
			// Sign-extends 24-bit values: bytes 0x10, 0x00, 0x80 give 0x800010, which becomes
			// 0xFF800010, that is -8388592.
			if((ecgData[i*3+2]&0x80)!=0){//负数需要补码
				data|=0xFF000000;
			}
			System.out.println("dbg---------data=="+data);
			nativeList.add(data);
			HealthApplication.getInstance().makeHeartVal(data);//计算hrv
			int rri1=(int)HealthApplication.getInstance().getRri();
			// Turns each nonzero interval into beats per minute; an interval of 800 gives 75.
			if(rri1!=0)
				rri.add(60*1000/rri1);
			int hrvTemp=(int)HealthApplication.getInstance().getHrv();
			// hrv keeps the last nonzero value, capped at 150.
			if(hrvTemp!=0){
				hrv=hrvTemp;
				if(hrv>150)
					hrv=150;
			}
			AIData.getInstance().parsonAIData(data);
		}
		// Clears the buffer before asking the device to delete the synced record.
		ecgData=new byte[]{};
		deleteECGData(index);

	}
	@Override
	protected void onDestroy() {
		// Unregisters and drops the pending fallback and queued messages so nothing reaches a
		// destroyed screen.
		super.onDestroy();
		SubObserver.getInstance().delObs(this);
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	private void uploadLocalService(String msg) {
		// Asynchronous post; the shown callback only prints the response.
		HttpUtils.getInstance().postJsonMsgAsynHttp(this, NetTools.UPHEARTLINE,msg, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					System.out.println("dbg---------response2=="+response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void uploadNativeLocalService(String msg) {
		// Same pattern for the raw sample upload, gated by the stored flag in update.
		HttpUtils.getInstance().postJsonMsgAsynHttp(this, NetTools.UPHEARTECGORIGINALDATA,msg, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					System.out.println("dbg---------response2=="+response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
