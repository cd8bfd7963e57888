package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Live ECG strip on ECG paper (a small square a millimetre, a large one every five). The screen
 * appends samples to plist and drops the oldest once it holds more than WidthDots, the number of
 * samples that fit the width at one dp a sample; each sample of -mRange..mRange (-1000..1000
 * unless a subclass sets it) is drawn from the bottom to the top of the view.
 */
public class CardiographView extends View {
    public List<Integer> plist = new ArrayList<>();
    public int WidthDots;
    protected float mStep;
    protected boolean mGrid = true;
    protected float mRange = 1000f;
    private final Paint mGridPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public CardiographView(Context context) {
        this(context, null);
    }

    public CardiographView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStep = density;
        // One sample per dp. WidthDots starts from the screen width and is reset from the view's
        // own width in onSizeChanged.
        WidthDots = (int) (getResources().getDisplayMetrics().widthPixels / mStep);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1.5f * density);
        mLinePaint.setColor(0xFFE53935);
    }

    public void initList() {
        plist.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, 1080px at density 2.75 holds 392 samples.
        WidthDots = (int) (w / mStep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (mGrid) {
            // pixels in a millimetre of the screen
            float mm = getResources().getDisplayMetrics().xdpi / 25.4f;
            // Lines run to the longer side in both directions so the square grid covers the whole
            // view. Every fifth line is darker.
            for (int i = 0; i * mm <= Math.max(w, h); i++) {
                mGridPaint.setColor(i % 5 == 0 ? 0xFFF4B6B6 : 0xFFFBE3E3);
                canvas.drawLine(i * mm, 0, i * mm, h, mGridPaint);
                canvas.drawLine(0, i * mm, w, i * mm, mGridPaint);
            }
        }
        if (plist.isEmpty()) {
            return;
        }
        mPath.reset();
        float half = h / 2f;
        for (int i = 0; i < plist.size(); i++) {
            // mRange maps to the top, -mRange to the bottom and 0 to the middle. With h 400 and
            // mRange 1000, a sample of 500 lands at y 100. Samples beyond the range fall outside
            // the view.
            float y = half - plist.get(i) * half / mRange;
            if (i == 0) {
                // The first sample is at x 0 and the i-th at i * mStep.
                mPath.moveTo(0, y);
            } else {
                mPath.lineTo(i * mStep, y);
            }
        }
        canvas.drawPath(mPath, mLinePaint);
    }
}
