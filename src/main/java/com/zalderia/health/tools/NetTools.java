package com.zalderia.health.tools;

/**
 * The server addresses of the app and its flavour.
 * Every URL is built from one base address, read from the system property {@link #SERVER}
 * (scheme, host and port, e.g. "http://127.0.0.1:8080") when this class is loaded; without it
 * the app's own hosts are used.
 */
public class NetTools {

    /**
     * The system property that points every URL at another server.
     */
    public static final String SERVER = "health.server";

    /**
     * Read at the call: the static fields call this when the class loads, so the property must be
     * set before NetTools is first used.
     */
    private static String host(String host) {
        return System.getProperty(SERVER, host);
    }

    /**
     * The URLs below were joined when the class loaded; changing BASEURL later does not change
     * them.
     */
    public static String BASEURL = host("https://api.health-vendor.example") + "/smartam/";

    //登录注册
    public static String LOGIN = BASEURL + "login";
    public static String REGISTER = BASEURL + "register";
    public static String OTHERLOGIN = BASEURL + "otherLogin";
    public static String SENDCODE = BASEURL + "sendCode";
    public static String RESETPASSWORD = BASEURL + "resetPassword";
    public static String UPDATEUSERINFO = BASEURL + "updateUserInfo";
    public static String UPLOADAVATARURL = BASEURL + "uploadHeadImg";

    //固件升级状态
    public static String SELECTMAC = BASEURL + "selectMac";
    public static String UPMAC = BASEURL + "upMac";

    //数据上传
    public static String UPSPORT = BASEURL + "upSport";
    public static String UPSLEEP = BASEURL + "upSleep";
    public static String UPHEART = BASEURL + "upHeart";
    public static String UPBLOOD = BASEURL + "upBlood";
    public static String UPBLOODOXYGEN = BASEURL + "upBloodOxygen";
    public static String UPHRV = BASEURL + "upHrv";
    public static String UPRESPIRATORYRATE = BASEURL + "upRespiratoryRate";
    public static String UPTEMPERATURE = BASEURL + "upTemperature";
    public static String UPHEARTLINE = BASEURL + "upheartline";
    public static String UPHEARTECGORIGINALDATA = BASEURL + "upheartEcgOriginalData";

    //好友的每日数据
    public static String SPORTDAYURL = BASEURL + "sportDay";
    public static String BLOODDAYURL = BASEURL + "bloodDay";
    public static String HEARTDAYURL = BASEURL + "heartDay";
    public static String SLEEPDAYURL = BASEURL + "sleepDay";
    public static String HRVDAYURL = BASEURL + "hrvDay";
    public static String BLOODOXYGENDAYURL = BASEURL + "bloodOxygenDay";
    public static String RESPIRATORYRATEDAYURL = BASEURL + "respiratoryRateDay";
    public static String TEMPERATUREDAYURL = BASEURL + "temperatureDay";
    public static String BLOODSUGARDAYURL = BASEURL + "bloodSugarDay";
    public static String CHECKBYDEVIDURL = BASEURL + "checkByDevId";
    public static String HEARTLINESINGLE = BASEURL + "heartLineSingle";
    public static String HEARTLINELIST = BASEURL + "heartLineList";

    //好友
    public static String FRIENDLISTURL = BASEURL + "friendList";
    public static String FRIENDSEARCHURL = BASEURL + "friendSearch";
    public static String FRIENDADDURL = BASEURL + "friendApply";
    public static String FRIENDAPPLYLISTURL = BASEURL + "friendApplyList";
    public static String FRIENDOKURL = BASEURL + "friendOk";
    public static String FRIENDCANCELURL = BASEURL + "friendCancel";
    public static String FRIENDREMARKURL = BASEURL + "friendRemark";
    public static String FRIENDDELETEURL = BASEURL + "friendDelete";

    /**
     * Same default host, but outside "/smartam/".
     */
    public static String BASEWEATHERURL = host("https://api.health-vendor.example") + "/weather";

    /**
     * Another default host and port; with SERVER set it goes to that one server like the rest.
     */
    public static String UPDATEVERSIONURL = host("http://www.app-update.example:8080") + "/app/app_version.xml";

    /**
     * The folder of the firmware plists, "name.plist" each; ends with "/".
     */
    public static String getFirmwareurl() {
        // Built at each call, so unlike the fields it follows a property set later.
        return host("https://api.health-vendor.example") + "/firmware/";
    }

    /**
     * The Mecare flavour (HealthApplication names it) unless the system property
     * "health.mecare" is "false".
     */
    public static boolean isMecare() {
        // Unset or any other value gives true; only the exact text "false" turns it off.
        return !"false".equals(System.getProperty("health.mecare"));
    }
}
