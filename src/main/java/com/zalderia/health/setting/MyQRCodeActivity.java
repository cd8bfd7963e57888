/*
 * Shows a QR code that encodes "yc_user_name:" plus the phone string stored under "phonexxx", with
 * the user's avatar placed in its middle. onCreate picks the avatar from the path saved in
 * SPUtils, or the default head drawable when that path is empty. It frames the avatar with
 * getRoundedCornerBitmap, which uses getRoundBitmapByShader for the rounded crop. createQRImage
 * then renders the code and addLogo draws the framed avatar, scaled, at the centre.
 */
package com.zalderia.health.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class MyQRCodeActivity extends BaseActivity {

    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        init();

        String imagePath = (String) SPUtils.get(this, "imagePath", "");
        Bitmap _logo;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded;
        // getRoundedCornerBitmap then returns null and the code is drawn without a logo.
        if ("".equals(imagePath) || imagePath == null) {
            Bitmap qrbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_head);
            // 70 by 70 with a 7-pixel frame gives an 84 by 84 logo bitmap.
            _logo = getRoundedCornerBitmap(qrbitmap, 70, 70, 7);
        } else {
            Bitmap qrbitmap = BitmapFactory.decodeFile(imagePath);
            _logo = getRoundedCornerBitmap(qrbitmap, 70, 70, 7);
        }

        String phone = Tools.readString("phonexxx", this, "");
        // 250 dp converted to pixels; at a density of 3.0 this gives a 750 by 750 bitmap.
        int w = (int) (250 * MyQRCodeActivity.this.getResources().getDisplayMetrics().density);
        int h = (int) (250 * MyQRCodeActivity.this.getResources().getDisplayMetrics().density);
        Bitmap qrbm = createQRImage("yc_user_name:" + phone, _logo, w, h);
        // A null result (an encoding or drawing failure) leaves the ImageView unchanged.
        if (qrbm != null) {
            iv.setImageBitmap(qrbm);
        }
    }

    private void init() {
        showBack();
        changeTitle(getString(R.string.user_info_qr_title));
        iv = findViewById(R.id.my_qr_img);
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }

    }

    /**
     * Encodes the content to a black-and-white bitmap of the requested size and, when img is not
     * null, passes it to addLogo. Any exception is caught and gives null.
     */
    public Bitmap createQRImage(String content, Bitmap img, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
            // Level H is the strongest of the four QR error-correction levels, which leaves room
            // for the logo to cover the middle modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone around the code is one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = null;
            try {
                // If encoding throws WriterException, matrix stays null, matrix.get below throws,
                // and the outer catch makes the method return null.
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // 二维矩阵转为一维像素数组（一直横着排）
            int[] pixels = new int[width * height];
            // QRCodeWriter scales the matrix to the requested width and height, so each matrix
            // cell maps to exactly one pixel at index y * width + x.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (img == null) {
                return bitmap;
            }
            return addLogo(bitmap, img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws logo over the centre of src at one fifth of src's width. It returns null for a missing
     * or empty src, and returns src unchanged for a missing or empty logo.
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        // For example, a 750-pixel code and an 84-pixel logo give 750 / 5 / 84 ≈ 1.79, so the logo
        // is drawn about 150 pixels wide.
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The scale pivots on the centre, so the logo, placed centred in unscaled coordinates,
            // stays centred after scaling.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure gives null, so createQRImage returns null as well.
            newBitmap = null;
            e.getStackTrace();
        }
        return newBitmap;
    }

    /**
     * Makes a (width + 2 * pixels) square-cornered canvas filled with a white rounded rectangle of
     * corner radius pixels, then draws the rounded, 1-pixel-bordered image inset by pixels on
     * every side. The result is a white frame pixels wide around the picture.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(width + 2 * pixels, height + 2 * pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width + 2 * pixels, height + 2 * pixels);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_OVER draws the picture on top of the white background instead of replacing it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        Bitmap b = getRoundBitmapByShader(bitmap, width, height, pixels, 1); // 将图片裁切成圆角

        canvas.drawBitmap(b, pixels, pixels, paint);

        return output;
    }

    /**
     * Scales the source to outWidth by outHeight with separate x and y factors, so the aspect
     * ratio is not kept: a 200 by 100 source going to 70 by 70 uses 0.35 and 0.7. The shader
     * paints only inside a rounded rectangle inset by border, so the corners stay transparent.
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius, int border) {
        if (bitmap == null) {
            return null;
        }
        int SrcHeight = bitmap.getHeight();
        float zoomF = outWidth * 1.0f / bitmap.getWidth();
        //缩放图片动作
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(zoomF, outHeight * 1.0f / SrcHeight);

        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats edge pixels if the inset rectangle reaches past the scaled image, instead
        // of leaving gaps.
        BitmapShader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapShader.setLocalMatrix(mMatrix);
        paint.setShader(mBitmapShader);

        RectF drawRect = new RectF(border, border, outWidth - border, outHeight - border);
        //使用画布进行绘制
        canvas.drawRoundRect(drawRect, radius, radius, paint);

        if (border > 0) { // 给图片加边框
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.parseColor("#444444"));
            borderPaint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the same rounded rectangle that holds the image, so half of
            // its width falls over the image's edge.
            borderPaint.setStrokeWidth(border);

            canvas.drawRoundRect(drawRect, radius, radius, borderPaint);
        }
        return output;
    }
}
