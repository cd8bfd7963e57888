/*
 * Shows a camera preview where any touch asks the CameraView to focus at the touched point, and
 * tapping the takepic view takes a picture with the flash off.
 */
package com.zalderia.health.photo;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalderia.health.R;

public class PhotoActivity extends AppCompatActivity implements View.OnClickListener{
	
	
	private CameraView cameraView;
	private ImageView iv_takepic;//拍照按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so it is in place when the window is first built.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_photo);
        cameraView = findViewById(R.id.view);
		iv_takepic= findViewById(R.id.takepic);
		iv_takepic.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN triggers focusing, so a drag focuses once at its start point; a press
		// on the capture button also refocuses.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			int x = (int)event.getX();
			int y = (int)event.getY();
			cameraView.onFocus(new Point(x, y), null);
			onUserInteraction();
		}
		// Same order as the default Activity dispatch: views get the event first, and onTouchEvent
		// runs only if none consumed it.
		if(getWindow().superDispatchTouchEvent(event))
			return true;
		return onTouchEvent(event);
	}

	public void onClickPic(View view) {
		cameraView.takePicture(new CameraView.OnTakePicFinishListener() {

			@Override
			public void onTakePicFinish(String path, String error) {

			}
		}, "/sdcard/pang/", 100, CameraView.FlashMode.OFF);
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.takepic){
			onClickPic(v);
		}
	}
}
