/*
 * Shows a result passed as JSON in the "msg" extra: text built from its fields goes into the
 * TextView, and Picasso loads the first entry of its "image" array into the ImageView. Without the
 * extra, both views stay empty. A missing key, malformed JSON or an empty array throws
 * JSONException, which is logged.
 */
package com.zalderia.health.one;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HreatImgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hreat_img);
        changeTitle("");
        showBack();
        Tools.setBarColor(this , findViewById(R.id.view));
        TextView htxt = this.findViewById(R.id.htxt);
        ImageView himg = findViewById(R.id.himg);
        String msg = getIntent().getStringExtra("msg");
        if(msg!=null){

            try {
                JSONObject json = new JSONObject(msg);
                htxt.setText(
                        json.getString("predict_result")
                                +""
                                +json.getString("")
                                +""
                                +json.getString("")

                );

                // Runs after the text is set, so an error here still leaves the text on screen.
                JSONArray jArray = json.getJSONArray("image");
                Picasso.with(this).load(jArray.get(0).toString()).into(himg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
