/*
 * Shows one day of step history for the user whose id comes in the "userId" intent extra, as a
 * header with the day's total, an hourly step chart and a list of sport segments. loadMsg picks
 * the day from indexTime, an offset in days from today, and posts the request. The OkHttp callback
 * checks the reply on the UI thread and passes the parsed model to the main-looper handler, which
 * fills slist and allStep and then calls refView to draw. The arrow buttons move indexTime within
 * -30..0 and reload. The share button writes an image whose path is kept in sharePath, so the
 * image can be removed on resume or destroy.
 */
package com.zalderia.health.care;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.google.gson.reflect.TypeToken;
import com.zalderia.health.adapter.SportCareSecAdapter;
import com.zalderia.health.model.HistorySportResponse;
import com.zalderia.health.model.HistorySport;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.TjMainView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SportCareDetailsActivity extends BaseActivity {

    ListView listview;
    SportCareSecAdapter adapter;

    private OkHttpClient client;
    private Gson gson;
    private String userId;

    TextView mblal, timelal;
    TjMainView tjMainView;
    int nowdesm, nowkcal;
    /**
     * Day offset from today, kept between -30 and 0; loadMsg multiplies it by one day in
     * milliseconds to get the date to request.
     */
    long indexTime = 0;
    /**
     * Segments of the day shown; the adapter was given this same list instance, so filling it and
     * calling notifyDataSetChanged is enough to update the list.
     */
    List<HistorySport> slist = new ArrayList<>();
    /**
     * Sum of steps over slist; loadMsg resets it to 0 and the handler adds each parsed segment's
     * steps to it.
     */
    int allStep = 0;
    int nowStep = 0;

    /**
     * Message code the handler accepts for a parsed history reply.
     */
    private static final int SPORTHISTORY = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sport_sec);
        changeTitle(getString(R.string.step));
        showBack();

        gson=new Gson();
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        userId = getIntent().getStringExtra("userId");

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();


        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        listview = findViewById(R.id.listview);
        adapter = new SportCareSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);

        // Inflated without a parent and added as the list header, so the chart and day picker
        // scroll with the segments.
        View headView = getLayoutInflater().inflate(R.layout.head_sport_sec, null);
        listview.addHeaderView(headView);
        mblal = findViewById(R.id.mblal);
        timelal = findViewById(R.id.timelal);

        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back past 30 days wraps to today: from -30 a tap gives -31, which resets
                // to 0.
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward past today wraps to the oldest day: from 0 a tap gives 1, which
                // becomes -30.
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30;
                }
                loadMsg();
            }
        });

        tjMainView = headView.findViewById(R.id.tjbsView);
        tjMainView.loadView(2);
        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
    }

    /**
     * 分享图片
     */
    String sharePath = "";

    public void Share() {
        // Removes the previous shared image first, so sharePath only ever holds the newest one.
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.step));
    }

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last shared image when the screen closes.
        deleteShareImage();
    }

    @SuppressLint("DefaultLocale")
    public void loadMsg() {
        // Clears the old day's data before the request so the reply is added to an empty list; the
        // list view itself only refreshes when refView runs.
        slist.clear();
        allStep = 0;
        // Example: indexTime -2 gives now minus 172800000 ms, two days ago, which is formatted as
        // yyyy-MM-dd in the default locale and sent as the day field.
        long ti = System.currentTimeMillis() + 86400000L * indexTime;
        Date date = new Date(ti);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String sdate = format.format(date);
        timelal.setText(sdate);
        getSportRequest(userId, sdate);
    }

    public void getSportRequest(String userId,String day) {//运动历史数据请求
        // The id is joined to an empty string, so a missing extra is sent as the text "null".
        FormBody body = new FormBody.Builder()
                .add("userId", "" + userId)
                .add("day", day)
                .build();//创建表单请求体
        Request request = new Request.Builder().url(NetTools.SPORTDAYURL).post(body).build();//创建请求对象
        client.newCall(request).enqueue(new Callback() {
            // Network failures do nothing, so the views keep showing what they showed before.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread; only the JSON handling and
                // toasts move to the UI thread.
                String data = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(data);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success; any other code is shown raw in a
                            // toast.
                            if (code == 0) {
                                String dataStr = jsonObject.getString("data");
                                if (dataStr != null) {
                                    // The whole reply, not only dataStr, is parsed by Gson into
                                    // HistorySportResponse and sent to the handler.
                                    handler.sendMessage(handler.obtainMessage(SPORTHISTORY, gson.fromJson(data, HistorySportResponse.class)));
                                }
                            } else {
                                Toast.makeText(SportCareDetailsActivity.this, "" + code, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

    }

    /**
     * Shows the day's total steps, the steps of each hour and the list of segments.
     */
    private void refView() {
        mblal.setText(allStep + getString(R.string.step));
        int[] hours = new int[24];
        Calendar calendar = Calendar.getInstance();
        // Each segment's steps go to the hour of its start time in the device's time zone, so a
        // segment spanning two hours counts wholly in the first.
        for (HistorySport sport : slist) {
            calendar.setTimeInMillis(sport.getBegindate());
            hours[calendar.get(Calendar.HOUR_OF_DAY)] += sport.getStep();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Gap between hour points: screen width less 105 dp, split into 24. Example: 1080 px wide,
        // with 105 dp coming to 315 px, gives 765 / 24 = 31 px.
        int step = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;
        // The chart maximum never falls below 100; with hourly totals 40, 250 and 0 it becomes
        // 250.
        int max = 100;
        List<Map<String, Object>> points = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            max = Math.max(max, hours[i]);
            Map<String, Object> item = new HashMap<>();
            item.put("x", step * i + "");
            item.put("y", hours[i] + "");
            points.add(item);
        }
        tjMainView.refTTT(points, max);
        adapter.notifyDataSetChanged();
    }

    /**
     * Bound to the main looper, so slist, allStep and the views are only changed on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPORTHISTORY) {
                if (msg.obj != null) {
                    HistorySportResponse response = (HistorySportResponse) msg.obj;
                    if (response.code == 0) {
                        List<HistorySportResponse.DataBean> datas = response.data;
                        for (int i = 0; i < datas.size(); i++) {
                            // Each data item carries its segments as a JSON string in mlist, which
                            // is parsed a second time into a list of HistorySport.
                            List<HistorySport> sports = gson.fromJson(datas.get(i).mlist, new TypeToken<List<HistorySport>>() {
                            }.getType());
                            slist.addAll(sports);
                            for (HistorySport sport : sports) {
                                allStep += sport.getStep();
                            }
                        }
                        refView();
                    } else {
                        Toast.makeText(SportCareDetailsActivity.this, "" + response.code, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the share target, the MediaStore row whose file path equals sharePath is
        // deleted, then the file itself, and sharePath is cleared.
        if(!sharePath.equals("")) {
            String where =  MediaStore.Images.Media.DATA +  "=?";

            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }
}
