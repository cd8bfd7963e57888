/*
 * Base screen that looks up the layout's navigation bar right after each setContentView and routes
 * the bar's buttons and the back key to overridable actions. Apart from changeTitle, the bar
 * methods use the field directly, so they need a prior setContentView whose layout holds
 * R.id.navigationbar.
 */
package com.zalderia.health;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.ui.NavigationBar;

/**
 * Base of the app's screens: finds the title bar of the layout and drives it.
 */
public class BaseActivity extends FragmentActivity {
    protected NavigationBar bar;
    protected Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getBar();
    }

    public void getBar() {
        // Cached only once found, so a later setContentView with another layout keeps the first
        // bar, while a failed lookup is tried again next time.
        if (bar == null) {
            bar = findViewById(R.id.navigationbar);
        }
    }

    public void changeTitle(String strTitle) {
        getBar();
        bar.setTitle(strTitle);
    }

    public void showBack() {
        // The default left button calls backAction, the same path the back key takes.
        showBack(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    public void showBack(MyOnClickListener myOnClickListener) {
        bar.showLeftbtn(View.VISIBLE);
        bar.setLeftOnClickListener(myOnClickListener);
    }

    public void showRightText() {
        bar.showRightbtn(View.VISIBLE);
    }

    public void showRightText(String strRightText, MyOnClickListener btnClickListener) {
        bar.setRightText(strRightText);
        bar.setRight1OnClickListener(btnClickListener);
    }

    public void closeRightText() {
        bar.showRightbtn(View.GONE);
    }

    public void showRightImage(int resId, MyOnClickListener btnClickListener) {
        bar.setRightImage(resId);
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(btnClickListener);
    }

    public void setRightEnable(boolean isEnable) {
        bar.setRightEnable(isEnable);
    }

    public void backAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        backAction();
    }
}
