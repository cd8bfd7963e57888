package com.zalderia.health.aidiagnosis;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

/**
 * Shows the image at the "imageUrl" it is given (a friend's picture, from the care tab).
 */
public class AIResultImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_result_image);
        // Empty title: the screen shows only the image.
        changeTitle("");
        showBack();
        Tools.setBarColor(this, findViewById(R.id.view));
        // Picasso loads in the background; the image appears once it has arrived.
        Picasso.with(this).load(getIntent().getStringExtra("imageUrl")).into((ImageView) findViewById(R.id.iv_image));
    }
}
