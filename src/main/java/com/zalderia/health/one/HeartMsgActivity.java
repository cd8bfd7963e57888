/*
 * Shows a waveform in a Cardiograph2View with up to three value labels, and lets the user save the
 * drawn waveform as a PNG. When the intent has no "timeStr", the samples and labels come from
 * intent extras. Otherwise the samples come from Tools.readHrListMsg and the labels from rows of
 * the hrv table that match that string. The save button checks storage permission, shows the
 * loading dialog and posts LOADING. The handler then posts SAVE, which draws the view into a
 * bitmap, writes it through saveBitmap and dismisses the dialog. timeStr is used both for loading
 * and for naming the saved file.
 */
package com.zalderia.health.one;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.Cardiograph2View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HeartMsgActivity extends BaseActivity {
    private final static String TAG = HeartMsgActivity.class.getSimpleName();
    Cardiograph2View cardiographView;
    private Dialog mLoading;
    /**
     * Each label is shown only when its value parses and passes the checks in setData; otherwise
     * it is set to GONE.
     */
    private TextView xylal, xllal, tv_hrv;
    /**
     * Set once in onCreate; when it is empty or null, the extras path is used and the saved file
     * is named from the "timeLong" extra.
     */
    private String timeStr;

    /**
     * LOADING only forwards SAVE, so the capture runs in a later handler message than the click
     * that showed the loading dialog.
     */
    private static final int LOADING = 1001;
    private static final int SAVE = 1002;

    /**
     * Holds the activity weakly and drops messages once it has been collected; the cases
     * themselves use the enclosing activity's fields directly.
     */
    class HeartMsgHandler extends Handler {
        WeakReference<HeartMsgActivity> mActivity;

        HeartMsgHandler(HeartMsgActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HeartMsgActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }

            switch (msg.what) {
                case LOADING: {
                    // Queued again rather than saving inline, so the bitmap work runs as a
                    // separate message after this one.
                    heartMsgHandler.sendEmptyMessage(SAVE);
                    break;
                }
                case SAVE:
                    // The dialog is dismissed on success and failure alike, because
                    // loadBitmapFromView reports its own failures with an alert.
                    loadBitmapFromView(cardiographView);
                    mLoading.dismiss();
                    break;
            }
        }
    }

    private HeartMsgHandler heartMsgHandler = new HeartMsgHandler(this);

    /**
     * Samples passed to Cardiograph2View; their count also sets the view's width in addView.
     */
    List<Integer> blist = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_msg);
        mLoading = DialogUtils.createLoadingDialog(this);
        DialogUtils.setTiltleVisiable(View.GONE);
        changeTitle(getString(R.string.electrocardiogram));
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showRightImage(R.mipmap.save, new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the permission is checked at run time; checkSelfPermission returns 0
                // when it is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] mPermission = {
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"};
                    int permissionCheck = ActivityCompat.checkSelfPermission(HeartMsgActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
                    // Without permission, this tap only raises the request and saves nothing; a
                    // save starts only from a tap made while the permission is held.
                    if (permissionCheck != 0) {
                        int REQUEST_EXTERNAL_STORAGE = 1;
                        ActivityCompat.requestPermissions(HeartMsgActivity.this, mPermission, REQUEST_EXTERNAL_STORAGE);
                    } else {
                        mLoading.show();
                        heartMsgHandler.sendEmptyMessage(LOADING);
                    }

                } else {
                    mLoading.show();
                    heartMsgHandler.sendEmptyMessage(LOADING);
                }

            }
        });
        showBack();
        xylal = this.findViewById(R.id.xylal);
        xllal = this.findViewById(R.id.xllal);
        tv_hrv = this.findViewById(R.id.tv_hrv);
        timeStr = getIntent().getStringExtra("timeStr");
        if (TextUtils.isEmpty(timeStr)) {
            if (getIntent() == null) {
                return;
            }
            // Missing extras default to 0, which gives "0/0"; that fails setData's range check and
            // hides the blood-pressure label.
            int minBP = getIntent().getIntExtra("minBP", 0);
            int maxBP = getIntent().getIntExtra("maxBP", 0);
            ArrayList<Integer> electrocardiogram2 = getIntent().getIntegerArrayListExtra("electrocardiograms");
            if (electrocardiogram2 != null) {
                blist.addAll(electrocardiogram2);
            }
            // Joined high first as "max/min" because setData splits on "/" and reads index 0 as
            // the high value; for example, maxBP 120 and minBP 80 give "120/80".
            setData(maxBP + "/" + minBP, getIntent().getStringExtra("heart"), getIntent().getStringExtra(""));
        } else {
            blist.addAll(Tools.readHrListMsg(timeStr, _context));
            Cursor cursor = DBHelper.getInstance(HeartMsgActivity.this).rawQuery("select * from hrv where stimeFormat=? order by stimeFormat asc", new String[]{timeStr});
            // setData runs once per matching row, so when several rows match, the labels keep the
            // last row's values.
            while (cursor.moveToNext()) {
                setData(cursor.getString(cursor.getColumnIndex("")), cursor.getString(cursor.getColumnIndex("heart")), cursor.getString(cursor.getColumnIndex("")));
            }
            cursor.close();
        }
        // Runs on both paths once blist is filled, because the view's width depends on the sample
        // count.
        addView();
    }

    /**
     * Each value is checked in its own try block, so a null, non-numeric or badly shaped value
     * hides only its own label. A bp string without "/" throws an index exception, which is also
     * caught.
     */
    private void setData(String bp, String heart, String hrv) {
        try {
            // For example, "120/80" gives high 120, low 80 and a gap of 40, so it is shown.
            // "300/80" is hidden because the high value is above 250, and "90/85" is hidden
            // because the gap of 5 is below 10.
            int ltBP = Integer.parseInt(bp.split("/")[1]);
            int htBP = Integer.parseInt(bp.split("/")[0]);
            if (ltBP >= 40 && ltBP <= 160 && htBP >= 70 && htBP <= 250 && (htBP - ltBP) >= 10 && (htBP - ltBP) <= 80) {
                xylal.setText(getString(R.string.blood_pressure) + ":" + bp);
                xylal.setVisibility(View.VISIBLE);
            } else {
                xylal.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            xylal.setVisibility(View.GONE);
        }
        try {
            int ltHear = Integer.parseInt(heart);
            // Only a lower bound of 40 applies; there is no upper limit.
            if (ltHear >= 40) {
                xllal.setText(getString(R.string.heart) + ":" + heart);
                xllal.setVisibility(View.VISIBLE);
            } else {
                xllal.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            xllal.setVisibility(View.GONE);
        }
        try {
            // Values of 0 or less hide the label, and values above 150 are shown as 150; for
            // example, "180" displays as ":150".
            if (Integer.parseInt(hrv) > 0) {
                if (Integer.parseInt(hrv) > 150) {
                    hrv = 150 + "";
                }
                tv_hrv.setText(getString(R.string.hrv) + ":" + hrv);
                tv_hrv.setVisibility(View.VISIBLE);
            } else {
                tv_hrv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tv_hrv.setVisibility(View.GONE);
        }
    }

    /**
     * The width is one density-independent pixel per sample. For example, 1000 samples at density
     * 2.0 give a 2000 px wide view that fills the container's height.
     */
    public void addView() {

        RelativeLayout container = this.findViewById(R.id.aaaax);

        cardiographView = new Cardiograph2View(this);
        cardiographView.setDatas(blist, false);
        float scale = getResources().getDisplayMetrics().density;

        int w = (int) (cardiographView.getDatas().size() * scale);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(cardiographView, lp);

        // make receives the same width that was given to the layout params, so the drawing and the
        // view size agree.
        cardiographView.make(w);
        cardiographView.invalidate();
    }


    /**
     * A width or height of 0 means the view has not been laid out, so the user gets the failure
     * alert and no file is written. Otherwise the view is drawn into an RGB_565 bitmap, which has
     * no alpha channel.
     */
    private void loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        if (h == 0 || w == 0) {
            Tools.showAlert3(_context, getString(R.string.save_failed));
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);

        v.layout(0, 0, w, h);
        v.draw(c);

        // On the extras path the name comes from the "timeLong" extra formatted by
        // Tools.transformDate; the fallback is the current time in seconds, not milliseconds.
        if (TextUtils.isEmpty(timeStr)) {
            saveBitmap(bmp, Tools.transformDate(getIntent().getLongExtra("timeLong", System.currentTimeMillis() / 1000)) + ".png");
        } else {
            saveBitmap(bmp, timeStr + ".png");
        }
        // The bitmap is recycled once saveBitmap has returned, to free its pixel memory.
        if (!bmp.isRecycled()) {
            bmp.recycle();
            Log.i(TAG, "");
        }
    }

    /**
     * Above API 29 the image goes through SystemUiUtil.saveImageToGallery, and that call's boolean
     * picks the alert. On older versions the image is written as a file into the directory
     * returned by makeExternalDir("/health/ecg").
     */
    private void saveBitmap(Bitmap bm, String picName) {
        if(android.os.Build.VERSION.SDK_INT > 29) {
            boolean isSave = SystemUiUtil.saveImageToGallery(this, bm, picName);
            if(isSave){
                Tools.showAlert3(_context, getString(R.string.save_success));
            }else{
                Tools.showAlert3(_context, getString(R.string.save_failed));
            }
        }else {
            File f = new File(SystemUiUtil.makeExternalDir("/health/ecg"), picName);

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                // PNG is lossless, so the quality value of 100 has no effect. The success alert
                // and the media scan happen only when compress returns true.
                if (bm.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                    fOut.flush();
                    Tools.showAlert3(_context, getString(R.string.save_success));

                    // On API 19 and later only the new file is scanned so that it shows in the
                    // gallery; older versions broadcast ACTION_MEDIA_MOUNTED for the whole
                    // external storage directory.
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        HeartMsgActivity.this.sendBroadcast(mediaScanIntent);
                    } else {
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tools.showAlert3(_context, getString(R.string.save_failed));
            } finally {
                // The stream is closed on every path; an error while closing is only logged.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
