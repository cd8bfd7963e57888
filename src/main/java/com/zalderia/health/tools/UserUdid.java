/*
 * Reads a device id from udid.txt under Tools.BasePath, turning an empty or missing read into
 * null, or from the uid in MySharedPf.
 */
package com.zalderia.health.tools;

import android.content.Context;

public class UserUdid {

	public UserUdid() {
	}

	public static String getFileUdid(Context context){
		String str = Tools.readFile(Tools.BasePath+"udid.txt");
		if(str==null||str.equals("")){
			return null;
		}else{
			return str;
		}
	}

	public static String getudid(Context context){
		return MySharedPf.getInstance(context).getUid();
	}

}
