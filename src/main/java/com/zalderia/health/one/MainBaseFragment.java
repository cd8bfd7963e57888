package com.zalderia.health.one;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment base whose hooks all do nothing here; subclasses override only the ones they need.
 */
public class MainBaseFragment extends Fragment {

    public int timeOut;

    public Context context;

    public void refNowSetp(int setp, int c, int type) {
    }

    public void finishLoad() {
    }

    public void getValue() {
    }

    public void hildCon(boolean type) {
    }

    public void showType(int type) {
    }

}
