package com.zalderia.health.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole ECG record drawn at once, made in code: setDatas gives the samples, the caller sizes
 * the view from getDatas().size(), and make(width) spreads the samples over that width. The
 * samples (raw, up to tens of thousands) are scaled to fill the height.
 */
public class Cardiograph2View extends CardiographView {

    public Cardiograph2View(Context context) {
        super(context);
    }

    /**
     * card is true on the small cards of the home and friend screens, drawn without the paper.
     */
    public void setDatas(List<Integer> datas, boolean card) {
        plist = new ArrayList<>(datas);
        // The range never drops below 1000, and larger peaks get 20% headroom: a peak of 5000
        // gives 6000.
        mRange = 1000f;
        for (int v : plist) {
            mRange = Math.max(mRange, Math.abs(v) * 1.2f);
        }
        mGrid = !card;
    }

    public List<Integer> getDatas() {
        return plist;
    }

    public void make(int width) {
        // Call after setDatas. For example, 2000 samples over 1000px give a step of 0.5.
        mStep = plist.isEmpty() ? width : width / (float) plist.size();
    }
}
