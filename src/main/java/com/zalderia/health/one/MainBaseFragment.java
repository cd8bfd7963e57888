/*
 * Base fragment whose update hooks for steps, distance and calories, load finished, value fetch,
 * connection state and type are empty until a subclass overrides them.
 */
package com.zalderia.health.one;

import android.content.Context;
import android.support.v4.app.Fragment;

public class MainBaseFragment extends Fragment {

    public int timeOut;

    public Context context;

    public void refNowStep(int step, int distance, int kcal) {
    }

    public void finishLoad() {
    }

    public void getValue() {
    }

    public void showConnection(boolean isCon) {
    }

    public void showType(int type) {
    }

}
