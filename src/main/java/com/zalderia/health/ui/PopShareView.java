/*
 * Shows a full-screen popup with four buttons and reports which one was tapped. showPopupWindow
 * stores the listener and then shows the popup, or hides it if it is already showing. Each button
 * passes its number, 1 to 4, to that listener and then closes the popup. A tap on the background
 * only closes it.
 */
package com.zalderia.health.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalderia.health.R;
import com.zalderia.health.action.OnMyShareClickListener;

public class PopShareView extends PopupWindow {
    private View contentView;
    private Context contexts;
    public OnMyShareClickListener onMyShareClickListener;
    public PopShareView(final Activity context) {
        this.contexts = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_share_view, null);
        this.setContentView(contentView);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable settings let the popup take key input and receive
        // touches outside its content.
        this.setFocusable(true);

        this.setOutsideTouchable(true);
        this.update();

        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(color);


        // Taps on the root layout close the popup; taps on a button go to that button's own
        // handler instead.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });//点击屏幕隐藏
        LinearLayout btn1= contentView.findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so it must be set, normally through
                // showPopupWindow, before any button is tapped. It runs before dismiss, while the
                // popup is still showing.
                onMyShareClickListener.onClick(1);

                dismiss();
            }
        });
        LinearLayout btn2= contentView.findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyShareClickListener.onClick(2);

                dismiss();
            }
        });
        LinearLayout btn3= contentView.findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyShareClickListener.onClick(3);

                dismiss();
            }
        });
        LinearLayout btn4= contentView.findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyShareClickListener.onClick(4);

                dismiss();
            }
        });

    }

    /**
     * Toggles the popup: it opens full screen at the window origin, or closes if already showing.
     */
    public void showPopupWindow(final View parent, OnMyShareClickListener onMyShareClickListener) {
        // Stored before showing so the button handlers have a target. A later call replaces it,
        // even a call that only closes the popup.
        this.onMyShareClickListener = onMyShareClickListener;

        if (!this.isShowing()) {

            int[] location = new int[2];
            parent.getLocationInWindow(location);

            this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {

            this.dismiss();
        }
    }
}
