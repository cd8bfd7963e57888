/*
 * Lists a user's stored electrocardiogram records page by page and, for a chosen record, opens
 * either a waveform view or an automated check. onCreate binds the views, reads "userId" and
 * "phone" from the starting intent, and then starts a refresh that requests page 1; load-more
 * requests later pages and appends them. Tapping either of a record's two buttons parses its
 * bracketed sample string into integers and copies its blood pressure, heart rate and related
 * values into fields before the next screen starts. The check path shows a progress dialog and
 * waits one second through the handler, which then chooses the diagnosis screen or the failure
 * screen from the stored result flags.
 */
package com.zalderia.health.care;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIFeildActivity;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.model.AIResult;
import com.zalderia.health.model.ElectrocardiogramListBean;
import com.zalderia.health.one.HeartMsgActivity;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ElectrocardiogramDetailsActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Created on the first check and reused after that; the handler dismisses it when the delay
     * ends.
     */
    private ProgressDialog progressDialog;
    private Gson gson = new Gson();

    private String userId;
    private String phone;

    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnTrendTracking;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private ElectrocardiogramRecordAdapter mAdapter;

    private Request.Builder builder = new Request.Builder();
    private OkHttpClient client;

    /**
     * Holds only the most recent page; each answer replaces it, while the adapter keeps the
     * accumulated rows.
     */
    private List<ElectrocardiogramListBean.DataBean.Data> electrocardiograms = new ArrayList<>();

    /**
     * Current page, starting at 1; refresh resets it and load-more increments it before
     * requesting.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_electrocardiogram);
        bindView();
        initData();
        initView();
    }

    private void bindView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        btnTrendTracking = findViewById(R.id.btn_trend_tracking);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    private void initData() {
        // When NetTools.isMecare() is true, the status bar gets dark icons and the title black
        // text; otherwise Tools.setBarColor styles the bar view.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
            tvTitle.setTextColor(Color.parseColor("#000000"));
        } else {
            Tools.setBarColor(ElectrocardiogramDetailsActivity.this, findViewById(R.id.view));
        }
        userId = getIntent().getStringExtra("userId");
        phone = getIntent().getStringExtra("phone");
    }

    private void initView() {
        tvTitle.setText(R.string.record);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ElectrocardiogramRecordAdapter();
        recyclerView.setAdapter(mAdapter);

        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        addListener();

        // autoRefresh triggers onRefresh, so the first page loads without a pull; the refresh
        // listener must already be set, which is why addListener runs just before.
        refreshLayout.autoRefresh();
    }

    private void addListener() {
        ivBack.setOnClickListener(this);
        btnTrendTracking.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        mAdapter.setOnItemChildClickListener(this);
        // Load-more starts disabled, so onLoadMoreRequested runs only after something enables it.
        mAdapter.setEnableLoadMore(false);//默认关闭
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always restarts at page 1, which replaces the adapter's data rather than
        // appending to it.
        page = 1;
        requestElectrocardiogramData(userId, page, pageSize);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        requestElectrocardiogramData(userId, page, pageSize);
    }

    private void requestElectrocardiogramData(String userId, int page, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // Page number and page size are sent as strings in the form.
        map.put("currentPage", page + "");
        map.put("pageSize", pageSize + "");
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.HEARTLINELIST, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String respone) {
                refreshLayout.finishRefresh();
                if (respone != null) {
                    ElectrocardiogramListBean listBean = gson.fromJson(respone, ElectrocardiogramListBean.class);
                    electrocardiograms = listBean.data.items;
                    // This is the page passed in, so page 1 replaces the rows, a later non-empty
                    // page is appended, and an empty later page ends load-more.
                    if (page == 1) {
                        mAdapter.setNewData(electrocardiograms);
                    } else {
                        if (electrocardiograms.size() > 0) {
                            mAdapter.addData(electrocardiograms);
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A null answer ends load-more, so the footer stops asking for further pages.
                    mAdapter.loadMoreEnd();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_trend_tracking:
                //趋势跟踪
                go2TrendTrackingActivity();
                break;
        }
    }

    //趋势跟踪
    private void go2TrendTrackingActivity() {
        Intent intent = new Intent(this, AIWebActivity.class);
        intent.putExtra("is_start_trend", true);
        intent.putExtra("title", getString(R.string.Trend_tracking));
        intent.putExtra("devId", getIntent().getStringExtra("devId"));
        // The "lan" string resource selects the report page: "cn" picks that locale's page, any
        // other value the English page.
        if (getString(R.string.lan).equals("cn")) {
            intent.putExtra("url", "https://www.health-report.example:8080/app/ECG_Report_Trend/hrRecordcn.html");
        } else {
            //en
            intent.putExtra("url", "https://www.health-report.example:8080/app/ECG_Report_Trend/hrRecorden.html");
        }
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The record is read from the adapter's own data, so positions match the shown rows even
        // after pages were appended.
        ElectrocardiogramListBean.DataBean.Data data = (ElectrocardiogramListBean.DataBean.Data) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.tv_jilu:
                //记录
                go2RecordActivity(data);
                break;
            case R.id.tv_jiance:
                //检测
                go2AICheckActivity(data);
                break;
        }
    }

    private void go2RecordActivity(ElectrocardiogramListBean.DataBean.Data data) {
        ArrayList<Integer> list = new ArrayList<>();
        // The waveform is stored as a bracketed, comma-separated string. Blank samples copy the
        // previous value, or 0 if the first sample is blank, so "[5,,7,]" gives 5,5,7.
        String[] datastr = data.data.replaceAll("\\[", "").replaceAll("]", "").split(",");
        for (int i = 0; i < datastr.length; i++) {
            if ("".equals(datastr[i].trim())) {
                if (i == 0) {
                    datastr[i] = "0";
                } else {
                    datastr[i] = datastr[i - 1];
                }
            }
            list.add(Integer.parseInt(datastr[i].trim()));
        }
        // These values go into fields shared with go2AICheckActivity; the record view only uses
        // them for this intent.
        minBP = data.minb;
        maxBP = data.maxb;
        heart = String.valueOf(data.hhhh);
        //直接查看
        Intent intent_data = new Intent(_context, HeartMsgActivity.class);
        intent_data.putExtra("timeStr", "");
        // "timeStr" is sent empty and the record's raw time goes as "timeLong".
        intent_data.putExtra("timeLong", data.time);
        intent_data.putExtra("minBP", minBP);
        intent_data.putExtra("maxBP", maxBP);
        intent_data.putExtra("heart", heart);
        intent_data.putExtra("hrv", String.valueOf(data.hrHz));
        intent_data.putIntegerArrayListExtra("electrocardiograms", list);
        startActivity(intent_data);
    }

    private int minBP;
    private int maxBP;
    private String heart;
    private String hrv;

    private ArrayList<Integer> datas;
    private int age;
    private int sex;

    private boolean afflag;
    private int qrstype;

    /**
     * Parses the same sample format as go2RecordActivity into the reused datas list, stores the
     * record's vitals and result flags in fields, and posts a message so the handler opens the
     * next screen one second later.
     */
    private void go2AICheckActivity(ElectrocardiogramListBean.DataBean.Data data) {
        //调起AI诊断
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.prompt), getString(R.string.Being_tested), true, false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.show();
        }

        // datas is reused across taps and cleared first, so samples from an earlier record never
        // mix with this one.
        if (datas == null) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
        }
        String[] datastr = data.data.replaceAll("\\[", "").replaceAll("]", "").split(",");
        for (int i = 0; i < datastr.length; i++) {
            if ("".equals(datastr[i].trim())) {
                if (i == 0) {
                    datastr[i] = "0";
                } else {
                    datastr[i] = datastr[i - 1];
                }
            }
            datas.add(Integer.parseInt(datastr[i].trim()));
        }
        minBP = data.minb;
        maxBP = data.maxb;
        heart = String.valueOf(data.hhhh);

        age = data.age;
        hrv = data.hrHz + "";
        sex = data.sex;

        // medicalResult is parsed as JSON; when it is absent or has no afflag, afflag becomes
        // false and qrstype 1, which still leads to the diagnosis screen.
        AIResult result = new Gson().fromJson(data.medicalResult, AIResult.class);
        if (result != null && result.afflag != null) {
            // Any afflag other than "0" counts as set, so "1" and "2" both give true.
            afflag = !"0".equals(result.afflag);
            qrstype = result.qrstype;
        } else {
            afflag = false;
            qrstype = 1;
        }
        // The one-second delay keeps the progress dialog on screen before the handler moves on;
        // onDestroy removes the message if it is still pending.
        handler.sendEmptyMessageDelayed(MESSAGE_2_AI_DETAIL, 1000);
    }

    private final int MESSAGE_2_AI_DETAIL = 10010;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_2_AI_DETAIL: {
                    //取消等待框
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // qrstype 1, 5 or 9, or a set afflag, opens AIDiagnosisActivity with all
                    // stored values; for example, qrstype 3 with afflag false opens
                    // AIFeildActivity with no extras.
                    if ((qrstype == 1 || qrstype == 5 || qrstype == 9 || afflag)) {
                        Intent intent = new Intent(ElectrocardiogramDetailsActivity.this, AIDiagnosisActivity.class);
                        intent.putExtra("afflag", afflag);
                        intent.putExtra("qrstype", qrstype);

                        intent.putExtra("sex", sex);
                        intent.putExtra("age", age);
                        intent.putExtra("hrv", hrv);
                        // Blood pressure is sent as "max/min", so 120 and 80 give "120/80".
                        intent.putExtra("bp", maxBP + "/" + minBP);
                        intent.putExtra("heart", heart);
                        intent.putIntegerArrayListExtra("lists", datas);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ElectrocardiogramDetailsActivity.this, AIFeildActivity.class);
                        startActivity(intent);
                    }

                    break;
                }
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A check still waiting for its second opens nothing once the screen is gone.
        handler.removeMessages(MESSAGE_2_AI_DETAIL);
    }
}
