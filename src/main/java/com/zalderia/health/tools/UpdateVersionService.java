/*
 * Checks a remote XML file for a newer app build and, when one is found, offers a download link in
 * a dialog. checkUpdate stores the context, flag and URL in fields of the singleton, then a new
 * thread enqueues an OkHttp GET. The callback parses the body into hashMap on OkHttp's thread and
 * posts ISUPDATE to handler, which compares version codes, shows the dialog or an optional toast,
 * and saves ecgUploadEnable. checkUpdate must run before anything else, since it creates the
 * client, map and toast that the other members read.
 */
package com.zalderia.health.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zalderia.health.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检测是否更新版本
 */
@SuppressLint("HandlerLeak")
public class UpdateVersionService {

	private static final int ISUPDATE = 3;

	private static UpdateVersionService updateVersionService;

	private Context context;

	private OkHttpClient okHttpClient;

	private String updateVersionXMLPath;

	private HashMap<String, String> hashMap;
	/**
	 * When true, a check that finds no newer build still shows the update_version_loast toast; set
	 * again on every checkUpdate call.
	 */
	private boolean isShowLeast = false;

	private ToastUtil toast;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int message = (int) msg.obj;
			switch (message) {
				case ISUPDATE:
					if (isUpdate()) {
						showUpdateVersionDialog();
					} else {
						if (isShowLeast) {
							toast.showToast(context.getResources().getString(R.string.update_version_loast));
						}
					}
					// Runs whether or not an update exists, so ecgUploadEnable is stored after
					// every fetch whose XML contains it.
					if (hashMap != null && hashMap.get("ecgUploadEnable") != null) {
						Tools.saveString("ECGUPLOADENABLE", hashMap.get("ecgUploadEnable"), context);
					}
					break;
			}
		}
	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			downFile(updateVersionXMLPath);
		}
	};

	private UpdateVersionService() {
	}

	/**
	 * Lazily creates the one shared instance; synchronized so two threads cannot each build one.
	 * The handler field is created in the constructor, so it binds to the looper of the thread
	 * that makes the first call.
	 */
	public synchronized static UpdateVersionService getInstance() {
		if (updateVersionService == null) {
			updateVersionService = new UpdateVersionService();
		}
		return updateVersionService;
	}

	private void downFile(String url) {
		if (url == null) {
			return;
		}
		Request request = new Request.Builder()
				.url(url)
				.build();
		// A failed request posts no message, so neither the dialog nor the toast appears.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    InputStream is = null;
                    try {
                        //设置解析的数据源
                        is = response.body().byteStream();
                        ParseXmlService service = new ParseXmlService();
                        // Replaces the map made in checkUpdate; the handler reads this field on
                        // its own thread after the message arrives.
                        hashMap = service.parseXml(is);
                        Message msg = new Message();
                        msg.obj = ISUPDATE;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }

			}
		});
	}

	/**
	 * 检测是否更新版本，并执行更新操作
	 */
	public void checkUpdate(String updateVersionXmlPath, Context context, boolean isShowLeast) {
		this.isShowLeast = isShowLeast;
		this.context = context;
		this.updateVersionXMLPath = updateVersionXmlPath;
		// Each call builds a fresh client, map and toast and overwrites the shared fields, so a
		// second call while a fetch is pending makes the handler use the newest context.
		okHttpClient = new OkHttpClient();
		hashMap = new HashMap<>();
		toast = new ToastUtil(context);
		new Thread(runnable).start();
	}

	/**
	 * 显示升级提示对话框
	 */
	private void showUpdateVersionDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
		AlertDialog dialog = new AlertDialog.Builder(context,R.style.loading_dialog).create();
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced by the inflated layout; if the
		// window is null the dialog stays up without that layout.
		dialog.show();
		Window window = dialog.getWindow();
		if (window == null ){
			return;
		}
		window.setContentView(view);
		view.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = hashMap.get("loadUrl");
				Uri uri = Uri.parse(NetTools.isMecare() ? hashMap.get("meCareLoadUrl") : url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});



	}

	/**
	 * 判断是否需要更新版本
	 */
	private boolean isUpdate() {
		// The version code of this flavour must be present: Mecare reads "meCareVersionCode".
		if (hashMap == null || hashMap.size()==0 || hashMap.get(NetTools.isMecare() ? "meCareVersionCode" : "versionCode") == null) {
			return false;
		}
		int updateVersionCode;
		//根据版本不同类型获取对应的版本号
		if (NetTools.isMecare()) {
			// Mecare builds let meCareVersionCodeChina, when present, override meCareVersionCode;
			// other builds use versionCode. A non-numeric value makes Integer.valueOf throw
			// NumberFormatException on the handler's thread.
			updateVersionCode = Integer.valueOf(hashMap.get("meCareVersionCode"));
			if ("Mecare".equals("Mecare") &&
					hashMap.get("meCareVersionCodeChina") != null) {
				updateVersionCode = Integer.valueOf(hashMap.get("meCareVersionCodeChina"));
			}
		} else {
			updateVersionCode = Integer.valueOf(hashMap.get("versionCode"));
			if ("Mecare".equals("smarthealth") &&
					hashMap.get("versionCodeChina") != null) {
				updateVersionCode = Integer.valueOf(hashMap.get("versionCodeChina"));
			}
		}
		int localVersionCode = getVersionCode();
		// Only a strictly greater code counts: remote 35 against installed 34 gives true, 34
		// against 34 gives false.
		if (updateVersionCode > localVersionCode) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取版本号
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			// If the package lookup fails the result stays 0, so any positive remote code counts
			// as newer.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
