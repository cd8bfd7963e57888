/*
 * Maps numeric weather icon codes to the app's small weather codes through one if-else chain.
 */
package com.zalderia.health.tools;

public class WeatherCodeTools {


	/**
	 * Branches are tested from top to bottom and the first match wins: for example 100 gives 1,
	 * 305 gives 4, 400 gives 5, and any code not listed, such as 999, gives 0.
	 */
	public static int getWeatherCode(int icon){
		int code = 0;
		if(icon==900||icon==100){//晴
			 code = 1;
		}else if(icon==901||icon==101||icon==102||icon==103||icon==104||icon==200||icon==201||icon==202||icon==203||icon==204||icon==205||icon==206||icon==207||icon==208||icon==209||icon==210||icon==211||icon==212||icon==213){//多云
			 code = 2;
		} else if(icon==500||icon==501||icon==502||icon==503||icon==504||icon==507||icon==508||icon==509||icon==510||icon==511||icon==512||icon==513||icon==514||icon==515){//雾霾
			 code = 2;
		}else if(icon==205||icon==206||icon==207||icon==208||icon==209||icon==210||icon==211||icon==212||icon==213){//沙尘暴
			 code = 3;
		}else if(icon==300||icon==302||icon==303||icon==304||icon==305||icon==306||icon==307||icon==308||icon==309||icon==310||icon==311||icon==312||icon==313||icon==314||icon==315||icon==316||icon==317||icon==318||icon==399){//雨
			 code = 4;
		}else if(icon==400||icon==401||icon==402||icon==403||icon==404||icon==405||icon==406||icon==407||icon==408||icon==409||icon==410||icon==499){//雪
			 code = 5;
		} else if(icon==500||icon==501||icon==502||icon==503||icon==504||icon==507||icon==508||icon==509||icon==510||icon==511||icon==512||icon==513||icon==514||icon==515){//雾霾
			 code = 6;
		}else{
			code=0;
		}
		return code;
	}
}
