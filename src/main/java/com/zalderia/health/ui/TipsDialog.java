/*
 * A titleless dialog that fills most of the screen. Tapping its OK button closes it and stores
 * "bmdtip" as true through MySharedPf.
 */
package com.zalderia.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalderia.health.R;
import com.zalderia.health.tools.MySharedPf;

public class TipsDialog extends Dialog {
    private Context context;

    public TipsDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, which here happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bmdtip, null);


        view.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                MySharedPf.getInstance(getContext()).setBoolean("bmdtip", true);
            }
        });

        setContentView(view);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Size comes from the display, not the layout: a 1080 x 2400 screen gives 972 x 2040 px.
        // It is applied after setContentView.
        lp.width = (int) (0.90 * dm.widthPixels);
        lp.height = (int) (0.85 * dm.heightPixels);
        window.setAttributes(lp);


    }


}
