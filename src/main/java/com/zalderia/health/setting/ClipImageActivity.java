/*
 * Lets the user confirm a square avatar taken from a picked image and saves it as a small JPEG.
 * onCreate decodes the image at the intent's data Uri into bitmap. If that fails, it shows an
 * alert and closes. Otherwise it shows the image and adds an OK action. clip crops the centred
 * square whose side is the shorter edge, scales it to SIZE by SIZE, and writes it to a new file in
 * the app's files directory. It then returns that file's Uri with RESULT_OK. For a 4000×3000
 * picture, side is 3000, the crop starts at x 500, y 0, and the result is 300×300.
 */
package com.zalderia.health.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像: shows the picked image (the intent's data) as the square it will keep, the middle of
 * the image; OK saves that square as a JPEG and returns its file Uri with RESULT_OK.
 */
public class ClipImageActivity extends BaseActivity {
    private static final String TAG = "ClipImageActivity";
    /**
     * The side of the saved avatar, in pixels.
     */
    private static final int SIZE = 300;
    /**
     * The image at full resolution. It is non-null whenever the OK action exists, because onCreate
     * returns before adding it on failure.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        changeTitle(getString(R.string.clip_image));
        showBack();
        bitmap = decode(getIntent().getData());
        // With nothing to clip the screen closes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (bitmap == null) {
            Tools.showAlert3(this, getString(R.string.save_failed));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
        showRightText(getString(R.string.ok), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The stream is closed by try-with-resources. An unreadable Uri throws, and undecodable
        // data makes decodeStream return null; both end in a null result.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    private void clip() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Integer division puts an odd leftover pixel at the right or bottom. For 1001×1000 the
        // offset is (1001−1000)/2 = 0, so the extra column on the right is dropped.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Images smaller than SIZE are enlarged. Filtering smooths both enlarging and shrinking.
        Bitmap head = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        // A timestamped name gives each save its own file, so a Uri the caller got from an earlier
        // clip is not overwritten.
        File file = new File(getFilesDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write failure the screen stays open, so OK can be tried again.
            Log.d(TAG, "cannot save " + file + ": " + e);
            Tools.showAlert3(this, getString(R.string.save_failed));
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
