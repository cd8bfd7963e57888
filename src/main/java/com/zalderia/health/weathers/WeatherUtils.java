/*
 * Finds the user's city and shows the current weather on screen and on a connected band.
 * weatherFunction either reuses values cached in SPUtils for under an hour or starts AMap
 * location. The location listener picks a city, converts the coordinate and calls getWeather,
 * which queries the app's server and hands the JSON to the main-thread handler. If the server
 * fails or replies with a nonzero code, searchPoiGetWeather asks the AMap weather service for live
 * and forecast data instead. After three location failures, googleLocation and getCity resolve the
 * city through Google. Successful paths end in setUiUpdate, and all state is static and shared
 * across these callbacks.
 */
package com.zalderia.health.weathers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MyApplication;
import com.zalderia.health.R;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.WeatherCodeTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instances; every member is static, so one location client, one set of TextViews and one
 * cached city exist per process.
 */
public class WeatherUtils {

    /**
     * Message.what for a server response carried as a String in obj and parsed by the handler's
     * TEMP branch.
     */
    static final int TEMP = 1001;
    /**
     * Context used for SPUtils and resources. weatherFunction sets it, and getWeather and
     * setUiUpdate fall back to HealthApplication's instance when it is null. The Google fallback
     * only proceeds when it is a FragmentActivity.
     */
    public static Context c;
    private static AMapLocationClient mlocationClient;
    private static AMapLocationClientOption mLocationOption;
    /**
     * Counts failed location attempts. The AMap listener adds one for each error or unusable city
     * and switches to googleLocation at three. It is reset by init and after a successful AMap
     * fix.
     */
    private static int count=0;
    private static OnWeatherSearchListenerImpl onWeatherSearchListener;
    /**
     * The two AMap weather callbacks set these flags. Whichever of the live or forecast reply
     * arrives second sees the other flag set and updates the UI. Both are reset in
     * searchPoiGetWeather.
     */
    private static boolean isGetTodayWeather = false;
    private static boolean isGetForecastWeather = false;
    /**
     * City used for the weather query and shown in tv_city. It is written by the AMap listener,
     * the cache path and getCity.
     */
    private static String city;
    /**
     * Last weather code byte built by the send methods.
     */
    private static byte[] code;
    //经度,纬度
    private static String coordinate = "";
    //完整的位置数据信息
    private static String fullName = "";
    //用于显示天气的TextView
    private static TextView tv_city;
    /**
     * Set only by the four-argument weatherFunction. They stay null when the one-argument form is
     * used, and setUiUpdate then skips them.
     */
    private static TextView tv_temp_now;
    private static TextView tv_temp_between;
    /**
     * Becomes true when the 100101 message fires five seconds after weatherFunction. From then on
     * setUiUpdate no longer sends to the band until the next weatherFunction call clears it.
     */
    private static boolean isTimeOut;

    //声明定位回调监听器
    private static AMapLocationListener mListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            String errText;
            // Error code 0 means success. A null location or any other code goes to the failure
            // branch and counts one attempt.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                // 定位成功
                System.out.println("" + aMapLocation.getLatitude() + ": " + aMapLocation.getLongitude()
                        + "--" + aMapLocation.getCountry() + "--" + aMapLocation.getCity());
                // The country is stored even when no usable city is chosen below.
                SPUtils.put(c, "country", aMapLocation.getCountry() + "");

                // The later branches take the first non-empty value of city, province or country.
                // An exception from a null getter is caught and leaves city at its previous value.
                try {
                    if (aMapLocation.getCity().contains("") || aMapLocation.getCountry().contains("") || aMapLocation.getProvince().contains("")) {
                        city="";
                    } else if (aMapLocation.getCity().contains("") || aMapLocation.getCountry().contains("") || aMapLocation.getProvince().contains("") ||
                            aMapLocation.getCity().contains("") || aMapLocation.getCountry().contains("") || aMapLocation.getProvince().contains("")) {
                        city="";
                    }else if(aMapLocation.getCity()!=null&&!"".equals(aMapLocation.getCity())){
                        city = aMapLocation.getCity();
                    }else if(aMapLocation.getProvince()!=null&&!"".equals(aMapLocation.getProvince())){
                        city = aMapLocation.getProvince();
                    }else if(aMapLocation.getCountry()!=null&&!"".equals(aMapLocation.getCountry())){
                        city = aMapLocation.getCountry();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty city, or one containing the full country name literal, counts as a
                // failed fix, so locating carries on at its 3000 ms interval.
                if (city == null || city.isEmpty() || city.contains("中华人民共和国")) {
                    count++;
                } else {
                    // The AMap coordinate goes through GCJ2WGS.changedGps before use, and the
                    // server receives it as lon,lat.
                    Map map = GCJ2WGS.changedGps(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    coordinate = map.get("lon")+","+map.get("lat");
                    fullName = aMapLocation.getAddress();
                    System.out.println(""+fullName);
                    getWeather(city);
                    // Destroying the client here ends further callbacks. A later init creates a
                    // new client.
                    if (mlocationClient != null) {
                        mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                        mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
                        mlocationClient=null;
                        count=0;
                    }
                }
            } else {
                errText="";
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                if(aMapLocation!=null){
                    errText = errText + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                }
                System.out.println("" + errText);
                count++;
            }
            // With the 3000 ms interval, three failures take roughly nine seconds before the
            // Google fallback. Because the fallback only runs while a client exists and the client
            // is then nulled, it is triggered once per client.
            if(count>=3){
                if(mlocationClient!=null){
                    mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                    mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
                    mlocationClient = null;
                    count=0;
                    // This passes the shared c, which only gets past googleLocation's check when
                    // it is a FragmentActivity.
                    googleLocation(c);
                }
            }
        }
    };

    //先使用高德定位获取城市，再联网获取天气；高德定位多次失败时改用google定位。
    public static void init(){
        // Resetting the counter gives each session three fresh attempts before falling back.
        count=0;
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(MyApplication.getInstance());
        }
        if (mLocationOption == null) {
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
        }
        //设置定位监听
        mlocationClient.setLocationListener(mListener);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //不只返回单次最新定位结果
        mLocationOption.setOnceLocationLatest(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //重新启动定位
        mlocationClient.stopLocation();
        // Stopping first means an already running client is restarted, so the listener and options
        // just set take effect.
        mlocationClient.startLocation();
    }

    //天气功能
    public static void weatherFunction(Context context) {
        // Cleared on each run so that a previous timeout does not block sending to the band.
        isTimeOut = false;
        // When isSend is set, a 100101 message is posted for five seconds later. If setUiUpdate
        // sends first, it removes that message; otherwise the handler marks the timeout.
        if (HealthApplication.isSend) {
            //超时后不再向设备发送天气
            handler.sendEmptyMessageDelayed(100101, 5000);
        }
        c = context;
        //和上次更新时间差小于一小时则使用缓存
        if ((System.currentTimeMillis() / 1000 - (Long) SPUtils.get(c, "weather_cache_time", 100L)) < 3600) {
            int condCode = (Integer) SPUtils.get(c, "cond_code", 100);
            String tmp_min = (String) SPUtils.get(c, "tmp_min", "");
            String tmp_max = (String) SPUtils.get(c, "tmp_max", "");
            String tmp = (String) SPUtils.get(c, "tmp", "");
            city = (String) SPUtils.get(c, "city","");
            System.out.println("chong----------weather---" + tmp_min + "--" + tmp_max + "--" + tmp + "--"+city);
            // If any cached temperature is missing, a fresh location and fetch are forced instead
            // of showing partial data.
            if ("".equalsIgnoreCase(tmp) || "".equalsIgnoreCase(tmp_min) || "".equalsIgnoreCase(tmp_max)) {
                init();
            } else {
                //更新ui
                setUiUpdate(tmp, tmp_min, tmp_max, condCode);
            }
        } else {
            init();
        }
    }

    //天气功能
    public static void weatherFunction(Context context, TextView userTV_temp_now, TextView userTV_city, TextView userTV_temp_between) {
        isTimeOut = false;
        if (HealthApplication.isSend) {
            //超时后不再向设备发送天气
            handler.sendEmptyMessageDelayed(100101, 5000);
        }
        // The timeout message above is already armed when this returns, and no fetch starts.
        if(userTV_temp_now==null||userTV_city==null||userTV_temp_between==null)return;
        // The views are kept statically so that the later async callbacks can update them.
        tv_temp_now = userTV_temp_now;
        tv_city = userTV_city;
        tv_temp_between = userTV_temp_between;
        c = context;
        //和上次更新时间差小于一小时则使用缓存
        if ((System.currentTimeMillis() / 1000 - (Long) SPUtils.get(c, "weather_cache_time", 100L)) < 3600) {
            int condCode = (Integer) SPUtils.get(c, "cond_code", 100);
            String tmp_min = (String) SPUtils.get(c, "tmp_min", "");
            String tmp_max = (String) SPUtils.get(c, "tmp_max", "");
            String tmp = (String) SPUtils.get(c, "tmp", "");
            city = (String) SPUtils.get(c, "city", "");
            System.out.println("chong2----------weather---" + tmp_min + "--" + tmp_max + "--" + tmp + "--"+city);
            if ("".equalsIgnoreCase(tmp) || "".equalsIgnoreCase(tmp_min) || "".equalsIgnoreCase(tmp_max)) {
                init();
            } else {
                //更新ui
                setUiUpdate(tmp, tmp_min, tmp_max, condCode);
            }
        }else{
            init();
        }
    }

    /**
     * Built once on first use with 10 second connect and read timeouts, then reused for every
     * request.
     */
    private static OkHttpClient client;
    //根据city获取天气
    private static void getWeather(final String city) {
        // Callbacks can reach this before weatherFunction has set c, so the application instance
        // is used instead.
        if(c==null){
            c = HealthApplication.getInstance();
        }
        // The city is saved before the request so the cache path and the AMap fallback can reuse
        // it.
        SPUtils.put(c,"city",city);
        // City and fullName are URI-encoded, and coordinate comes from the last location callback
        // as lon,lat.
        String url = NetTools.BASEWEATHERURL + "/getWeather?location="+Uri.encode(city)+"&phone="+Tools.readString("phonexxx", c, "138123456789" )+"&coordinate="+coordinate+"&mac=00:00:00:00:00:00&fullName="+Uri.encode(fullName);
        System.out.println("chong---------weather_url=="+url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS) //设置连接超时时间
                    .readTimeout(10,TimeUnit.SECONDS)     //设置读取超时时间
                    .build();
        }
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread. A response is forwarded to the
        // main-looper handler for parsing and UI work, while a failure goes straight to the AMap
        // weather search.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败。去高德
                Log.e("getWeather","request fail!");
                searchPoiGetWeather(c,city);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body once, and the text travels in message.obj
                // to the TEMP branch.
                String res = response.body().string();
                Log.e("getWeather",res);
                Tools.showtext(res,300);
                Message message = new Message();
                message.what = TEMP;
                message.obj = res;
                System.out.println("chong---------weather_result=="+res);
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Bound to the main looper so the TextView updates in setUiUpdate run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TEMP:
                    if (msg.obj != null) {
                        //配置gson
                        String msgStr = (String) msg.obj;
                        System.out.println("chong-----msg=="+msgStr);
                        try {
                            WeatherBean weatherBean = new Gson().fromJson(msgStr,WeatherBean.class);
                            // A null bean or a nonzero code is treated as a server failure and
                            // switches to the AMap search for the same city.
                            if(weatherBean==null||weatherBean.code!=0){
                                //失败。去高德
                                searchPoiGetWeather(c,city);
                                return;
                            }
                            WeatherBean.Data data = weatherBean.data;
                            if(data==null||data.equals("")){
                                return;
                            }
                            int condCode = data.condCode;
                            String tmp = data.tmp;
                            String tmp_max = "";
                            String tmp_min = "";
                            if(data.weather!=null){
                                // Entry dates are compared as yyyy-MM-dd. Today's entry supplies
                                // max and min, tomorrow's is saved for later, and other days are
                                // ignored. If today is absent, max and min are stored empty and
                                // the next cache check refetches.
                                for (WeatherBean.Data.Weather w : data.weather){
                                    //根据返回的json塞数据到SharedPreferences
                                    if(getStringDate().equals(w.date)){
                                        tmp_max = w.tmpMax;
                                        tmp_min = w.tmpMin;
                                    }else if(getTomorrowStringDate().equals(w.date)){
                                        SPUtils.put(c, "tomorrow_cond_code_d", w.condCodeD);
                                        SPUtils.put(c, "tomorrow_tmp_min", w.tmpMin);
                                        SPUtils.put(c, "tomorrow_tmp_max", w.tmpMax);
                                    }
                                }
                            }

                            // The cache time is written after the four values, so a fresh
                            // timestamp only appears once they are all saved.
                            SPUtils.put(c,"tmp_max",tmp_max);
                            SPUtils.put(c,"tmp_min",tmp_min);
                            SPUtils.put(c,"cond_code",condCode);
                            SPUtils.put(c,"tmp",tmp);
                            SPUtils.put(c, "weather_cache_time", System.currentTimeMillis() / 1000);
                            //更新ui
                            setUiUpdate(tmp, tmp_min, tmp_max, condCode);
                            // The fetch succeeded, so location updates are no longer needed.
                            if (mlocationClient != null) {
                                mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                                mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
                                mlocationClient = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            //失败。去高德
                            searchPoiGetWeather(c,city);
                        }
                    }else {
                        //失败。去高德
                        searchPoiGetWeather(c,city);
                    }
                    break;
                // This fires five seconds after weatherFunction unless setUiUpdate removed it.
                // From then on the band is not sent weather, and if isSend is set the real-time
                // step command is queued instead.
                case 100101:
                    isTimeOut = true;
                    if (HealthApplication.isSend) {
                        MyBleService.getInstance().pushRealDataQueue(InstructTools.openRealTimeStep(), 2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //发送天气数据到手环
    public static void sendToDeviceUpdate(int condCode, String tmp, String tmp_min, String tmp_max) {
        // The frame starts 0x01 0x12, followed by the ASCII digits of tmp, then 0xA1 with the min
        // digits, 0xA2 with the max digits, and 0xA3 with one code byte. Example: tmp 25.6, min
        // 18, max 27 gives 01 12 32 35 A1 31 38 A2 32 37 A3 plus the code, before Tools.makeSend
        // wraps it.
        byte[] context = new byte[]{0x01, 0x12};
        byte[] contextMin = new byte[]{(byte) 0xA1};
        byte[] contextMax = new byte[]{(byte) 0xA2};

        try {
            //只取整数部分
            byte[] temperature = tmp.split("\\.").length == 0 ? tmp.getBytes("utf-8"):tmp.split("\\.")[0].getBytes("utf-8");
            byte[] temperatureMin = tmp_min.split("\\.").length == 0 ? tmp_min.getBytes("utf-8"):tmp_min.split("\\.")[0].getBytes("utf-8");
            byte[] temperatureMax = tmp_max.split("\\.").length == 0 ? tmp_max.getBytes("utf-8"):tmp_max.split("\\.")[0].getBytes("utf-8");
            // The cast keeps the low eight bits of the value from WeatherCodeTools.
            code = new byte[]{(byte) WeatherCodeTools.getWeatherCode(condCode)};
            byte[] codes = new byte[]{(byte) 0xA3};
            codes = MyBleService.byteMerger(codes,code);
            context = MyBleService.byteMerger(context,temperature);
            contextMin = MyBleService.byteMerger(contextMin, temperatureMin);
            contextMax = MyBleService.byteMerger(contextMax,temperatureMax);

            byte[] context0xA1 = MyBleService.byteMerger(context,contextMin);
            byte[] context0xA2 = MyBleService.byteMerger(context0xA1,contextMax);
            byte[] payload = MyBleService.byteMerger(context0xA2,codes);

            byte[] weatherData = Tools.makeSend(payload);
            // A new single-thread executor per call sends the chunks in order with a 150 ms pause
            // after each. shutdown still lets the queued chunks run.
            ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
            //分包发送
            for (final byte[] bytes : MyBleService.splitAry(weatherData, 182)) {
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        BleHandler.getInstance(MyApplication.getInstance()).sendMsg(bytes);
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            singleThreadPool.shutdown();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //发送明天的天气数据到手环
    public static void sendToDeviceUpdateTomorrow(int condCode, String tmp, String tmp_min, String tmp_max) {
        // Same layout as sendToDeviceUpdate but with 0x13 as the second byte, and each chunk is
        // also logged before it is sent.
        byte[] context = new byte[]{0x01, 0x13};
        byte[] contextMin = new byte[]{(byte) 0xA1};
        byte[] contextMax = new byte[]{(byte) 0xA2};

        try {
            //只取整数部分
            byte[] temperature = tmp.split("\\.").length == 0 ? tmp.getBytes("utf-8"):tmp.split("\\.")[0].getBytes("utf-8");
            byte[] temperatureMin = tmp_min.split("\\.").length == 0 ? tmp_min.getBytes("utf-8"):tmp_min.split("\\.")[0].getBytes("utf-8");
            byte[] temperatureMax = tmp_max.split("\\.").length == 0 ? tmp_max.getBytes("utf-8"):tmp_max.split("\\.")[0].getBytes("utf-8");
            code = new byte[]{(byte) WeatherCodeTools.getWeatherCode(condCode)};
            byte[] codes = new byte[]{(byte) 0xA3};
            codes = MyBleService.byteMerger(codes,code);
            context = MyBleService.byteMerger(context,temperature);
            contextMin = MyBleService.byteMerger(contextMin, temperatureMin);
            contextMax = MyBleService.byteMerger(contextMax,temperatureMax);
            byte[] context0xA1 = MyBleService.byteMerger(context,contextMin);
            byte[] context0xA2 = MyBleService.byteMerger(context0xA1,contextMax);
            byte[] payload = MyBleService.byteMerger(context0xA2,codes);

            byte[] weatherData = Tools.makeSend(payload);
            ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
            //分包发送
            for (final byte[] bytes : MyBleService.splitAry(weatherData, 182)) {
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("", Tools.logbyte(bytes));
                        BleHandler.getInstance(MyApplication.getInstance()).sendMsg(bytes);
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            singleThreadPool.shutdown();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must match the date format of the server and AMap forecast entries, or today's max and min
     * are never picked up.
     */
    public static String getStringDate() {
        // 获取当前日期
        Date date = new Date();
        // 格式化日期 注意：这里的日期格式要与服务器返回的日期格式一致
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        String today = s.format(date);
        return today;
    }

    public static String getTomorrowStringDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Adding a calendar day handles month and year rollover; for example, the last day of a
        // month becomes the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String tomorrow = simpleDateFormat.format(date);
        return tomorrow;
    }

    //设置UI
    private static void setUiUpdate(String tmp,String tmp_min,String tmp_max,int condCode){
        if(c==null){
            c = HealthApplication.getInstance();
        }
        //设置摄氏度 0 或 华氏度 1
        if(Tools.readUnit(4,c) == 1){
            //华氏度
            if(tv_temp_now!=null&&tmp!=null&&!"".equals(tmp)){
                int temperature = (int) (Float.parseFloat(tmp)*1.8f+32);
                tv_temp_now.setText(temperature + "");
            }

            if(tv_temp_between!=null&&tmp_min!=null&&!"".equals(tmp_min)&&tmp_max!=null&&!"".equals(tmp_max)){
                int temperatureMin = (int) (Float.parseFloat(tmp_min)*1.8f+32);
                int temperatureMax = (int) (Float.parseFloat(tmp_max)*1.8f+32);
                tv_temp_between.setText(temperatureMin + "" + temperatureMax + "");
            }
        }else{
            //摄氏度
            if(tv_temp_now!=null&&tmp!=null&&!"".equals(tmp)){
                tv_temp_now.setText(tmp + "");
            }

            if(tv_temp_between!=null&&tmp_min!=null&&!"".equals(tmp_min)&&tmp_max!=null&&!"".equals(tmp_max)){

                tv_temp_between.setText(tmp_min + "" + tmp_max + "");
            }
        }
        //发送天气数据
        if(BleHandler.iscon && !isTimeOut){
            handler.removeMessages(100101);
            sendToDeviceUpdate(condCode, tmp, tmp_min, tmp_max);
        }
        if(tv_city==null)return;
        tv_city.setText(city);
        // Icons are chosen for results 0 to 6 from WeatherCodeTools. Any other result leaves the
        // current drawable in place.
        switch (WeatherCodeTools.getWeatherCode(condCode)){
            case 0:
                Drawable drawableQT = c.getResources().getDrawable(R.drawable.weizhi);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableQT, null);
                break;
            case 1:
                Drawable drawable = c.getResources().getDrawable(R.drawable.sunny);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;

            case 2:
                Drawable drawable_yin = c.getResources().getDrawable(R.drawable.cloudy);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_yin, null);
                break;
            case 3:
                Drawable drawable_duoyun = c.getResources().getDrawable(R.drawable.cloudy);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_duoyun, null);
                break;
            case 4:
                Drawable drawable_zhenyu = c.getResources().getDrawable(R.drawable.storm);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_zhenyu, null);
                break;
            case 5:
                Drawable drawable_daxue = c.getResources().getDrawable(R.drawable.snow);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_daxue, null);
                break;
            case 6:
                Drawable drawable_wu = c.getResources().getDrawable(R.drawable.cloudy);
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_wu, null);
                break;
        }
    }

    /**
     * Only resumes an existing client; it does nothing before init or after the client was
     * destroyed.
     */
    public static void start(){
        if (mlocationClient == null) return;
        if (!mlocationClient.isStarted()) {
            mlocationClient.startLocation();
        }
    }

    /**
     * Pauses without destroying, so start can resume the same client.
     */
    public static void stop(){
        if (mlocationClient == null) return;
        if (mlocationClient.isStarted()) {
            mlocationClient.stopLocation();
        }
    }

    //使用高德查询实时天气和预报天气
    private static void searchPoiGetWeather(Context context, String city){
        // Both flags are reset so the two async replies pair up for this query only.
        isGetTodayWeather = false;
        isGetForecastWeather = false;
        if(onWeatherSearchListener==null)onWeatherSearchListener = new OnWeatherSearchListenerImpl();
        //实时天气
        WeatherSearchQuery weatherSearchQuery = new WeatherSearchQuery(city,1);
        WeatherSearch weatherSearch = new WeatherSearch(context);
        weatherSearch.setOnWeatherSearchListener(onWeatherSearchListener);
        weatherSearch.setQuery(weatherSearchQuery);
        weatherSearch.searchWeatherAsyn();

        //预报天气
        WeatherSearchQuery weatherSearchQueryForecast = new WeatherSearchQuery(city,2);
        WeatherSearch weatherSearchForecast = new WeatherSearch(context);
        weatherSearchForecast.setOnWeatherSearchListener(onWeatherSearchListener);
        weatherSearchForecast.setQuery(weatherSearchQueryForecast);
        weatherSearchForecast.searchWeatherAsyn();
    }

    private static class OnWeatherSearchListenerImpl implements WeatherSearch.OnWeatherSearchListener {

        @Override
        public void onWeatherLiveSearched(LocalWeatherLiveResult result, int resultCode) {
            // Only result code 1000 is handled. Anything else leaves isGetTodayWeather false, so
            // the forecast reply alone never updates the UI.
            if (resultCode == 1000) {
                if (result != null && result.getLiveResult() != null) {
                    LocalWeatherLive liveResult = result.getLiveResult();
                    String weather = liveResult.getWeather();//天气
                    // The weather text selects 100, 400, 500 or 200 by substring test; otherwise
                    // the code stays 0.
                    int cond_code = 0;
                    if(weather!=null){
                        if (weather.contains("")){
                            cond_code = 100;
                        }else if (weather.contains("")){
                            cond_code = 400;
                        }else if (weather.contains("")){
                            cond_code = 500;
                        }else if (weather.contains("")){
                            cond_code = 200;
                        }
                    }
                    String temperature = liveResult.getTemperature();
                    SPUtils.put(c,"tmp",temperature);
                    SPUtils.put(c,"cond_code",cond_code);
                    SPUtils.put(c,"weather_cache_time",System.currentTimeMillis() / 1000);
                    isGetTodayWeather = true;
                    // If the forecast already arrived, min and max are read back from SPUtils,
                    // where that callback stored them.
                    if(isGetForecastWeather){
                        //更新ui
                        setUiUpdate(temperature, (String) SPUtils.get(c, "tmp_min", ""), (String) SPUtils.get(c, "tmp_max", ""), cond_code);
                    }
                }
            }
        }

        @Override
        public void onWeatherForecastSearched(LocalWeatherForecastResult result, int resultCode) {
            // Only null results are rejected here, and the list is then scanned for today's and
            // tomorrow's entries.
            if (result == null || result.getForecastResult() == null) {
                return;
            }
            for (LocalDayWeatherForecast f:result.getForecastResult().getWeatherForecast()){
                if(getStringDate().equals(f.getDate())){
                    //today
                    String tmp_max = f.getDayTemp();
                    String tmp_min = f.getNightTemp();
                    SPUtils.put(c, "tmp_max", tmp_max);
                    SPUtils.put(c, "tmp_min", tmp_min);
                    isGetForecastWeather = true;
                    // The cache time is written only once both halves have arrived, and the live
                    // values are then read back from SPUtils.
                    if(isGetTodayWeather){
                        //更新ui
                        SPUtils.put(c,"weather_cache_time",System.currentTimeMillis() / 1000);
                        setUiUpdate((String) SPUtils.get(c, "tmp", ""), tmp_min, tmp_max, (int) SPUtils.get(c, "cond_code", 0));
                    }
                }else if(getTomorrowStringDate().equals(f.getDate())){
                    //tomrrow
                    String weather = f.getDayWeather();//天气
                    int cond_code = 0;
                    if(weather!=null){
                        if (weather.contains("")){
                            cond_code = 100;
                        }else if (weather.contains("")){
                            cond_code = 400;
                        }else if (weather.contains("")){
                            cond_code = 500;
                        }else if (weather.contains("")){
                            cond_code = 200;
                        }
                    }
                    //保存明天的天气和最高最低气温
                    SPUtils.put(c, "tomorrow_cond_code_d", cond_code);
                    SPUtils.put(c, "tomorrow_tmp_min", f.getNightTemp());
                    SPUtils.put(c, "tomorrow_tmp_max", f.getDayTemp());
                }
            }
        }
    }

    /**
     * 高德定位多次失败时，使用google获取最后已知位置
     */
    private static void googleLocation(Context appContext){
        System.out.println("chong-------google定位:" +(appContext instanceof FragmentActivity));
        // The success listener is registered against an Activity, so a non-activity context ends
        // the fallback here.
        if(!(appContext instanceof FragmentActivity)){
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(appContext);
        // Without coarse location permission no request is made, and nothing further happens.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can yield null when no fix is cached; in that case only count is
        // incremented.
        Task<Location> locationTask = fusedLocationProviderClient.getLastLocation();
        locationTask.addOnSuccessListener((Activity)appContext,new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(final Location location) {
                if (location != null) {
                    System.out.println("chong-------google定位成功:" + location.getLatitude() + ": " + location.getLongitude());
                    getCity(appContext,location);
                }else {
                    count++;
                }
            }
        });
    }

    private static void getCity(final Context context, final Location location){
        // The coordinates and the system locale's language are passed to the geocoding request.
        String url = "http://maps.google.com/maps/api/geocode/json?latlng="+location.getLatitude()+","+location.getLongitude()+"&sensor=true&language="+getLocale().toString();
        System.out.println("chong----------language=="+getLocale().toString());
        HttpUtils.getInstance().getMsgAsynHttp(context, url, null, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msgStr) {
                System.out.println("chong--------city_result=="+msgStr);
                // Only fills city when AMap left it empty. Because the loop keeps overwriting, the
                // last address component whose types include locality wins.
                if (city == null || city.isEmpty()) {
                    //城市取地址里的locality
                    try {
                        JSONArray parts = new JSONObject(msgStr).getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                        for (int i = 0; i < parts.length(); i++) {
                            if (parts.getJSONObject(i).getJSONArray("types").toString().contains("\"locality\"")) {
                                city = parts.getJSONObject(i).getString("long_name");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Without a city, no weather request is made.
                if (city == null || city.isEmpty()) {
                } else {
                    Map map = GCJ2WGS.changedGps(location.getLatitude(),location.getLongitude());
                    coordinate = map.get("lon")+","+map.get("lat");
                    // The formatted_address of the first result becomes fullName, or an empty
                    // string if it is missing.
                    try {
                        fullName = new JSONObject(msgStr).getJSONArray("results").getJSONObject(0).getString("formatted_address");
                    } catch (Exception e) {
                        fullName = "";
                    }
                    getWeather(city);
                }
                // The counter is incremented on every reply, with or without a city.
                count++;
            }
        });
    }
    /**
     * 获取系统默认的locale，当做国际化处理
     */
    private static Locale getLocale() {
        // The first locale of the system configuration is preferred; any exception falls back to
        // Locale.getDefault().
        Locale locale=null;
        try {
            locale =ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }catch (Exception e){
            locale =Locale.getDefault();
        }
        return locale;
    }
}
