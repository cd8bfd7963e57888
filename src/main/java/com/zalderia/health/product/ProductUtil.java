/*
 * Reports which optional features the connected device supports, and gives its short name. Each
 * feature check reads one integer flag from SupportFunctionSPUtils under a fixed string key,
 * passing 0 as the default, and turns it into a boolean; these methods only read, so the flags
 * must already have been stored by other code. Most checks are true only when the value is exactly
 * 1, so 0, 2, -1 or an unset key all give false. alarmCount instead returns the raw number,
 * isEcgTestMode is true on 0, and getDeviceName reads the BleHandler singleton's current device.
 */
package com.zalderia.health.product;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SupportFunctionSPUtils;

/**
 * No fields and only static methods, so every call reads the stored value again and reflects the
 * latest write.
 */
public class ProductUtil {
    /**
     * Returns the first whitespace-separated word of the current device's name, or null when there
     * is no device or it reports no name; example: "X5 Pro" gives "X5", and a name with no spaces
     * comes back whole.
     */
    public static String getDeviceName(Context context) {
        String deviceName = null;

        // myDevice is read from the BleHandler singleton at call time, so the result follows
        // whichever device that handler holds now.
        BluetoothDevice bluetoothDevice = BleHandler.getInstance(context).myDevice;
        if (null != bluetoothDevice && null != bluetoothDevice.getName()) {
            String name = bluetoothDevice.getName();
            // The pattern \\s+ treats a run of spaces or tabs as one separator, so "X5  Pro" still
            // yields "X5"; an empty name yields an empty string, not null.
            deviceName = name.split("\\s+")[0];
        }
        return deviceName;
    }
    /**
     * 是否有计步功能
     *
     * @param context
     * @return
     */
    public static boolean isShowStepCount(Context context) {
        // The stored value is cast to int and compared with 1: a stored 1 gives true, while 0, 2,
        // -1 or an unset key falling back to the default 0 give false.
        int hasStepCount = (int) SupportFunctionSPUtils.get(context, "isHasStepCount", 0);
        return hasStepCount == 1;
    }

    /**
     * 是否有睡眠功能
     *
     * @param context
     * @return
     */
    public static boolean isShowSleep(Context context) {
        // Each flag is read on its own, so this sleep flag implies nothing about the step flag;
        // the key must match exactly the one the value was saved under.
        int showSleep = (int) SupportFunctionSPUtils.get(context, "isHasSleep", 0);
        return showSleep == 1;
    }

    /**
     * 实时测试数据
     *
     * @param context
     * @return
     */
    public static boolean isShowRealData(Context context) {
        // Real-time test data is a separate key from isHasRealExerciseData near the end of the
        // class, which covers real-time data during exercise.
        int isHasRealData = (int) SupportFunctionSPUtils.get(context, "isHasRealData", 0);
        return isHasRealData == 1;
    }

    /**
     * 固件升级
     *
     * @param context
     * @return
     */
    public static boolean isShowFirmwareUpdate(Context context) {
        // Nothing is cached here, so a newly stored flag value takes effect on the next call.
        int isHasUpdate = (int) SupportFunctionSPUtils.get(context, "isHasFirmwareUpdate", 0);
        return isHasUpdate == 1;
    }

    /**
     * 有没有心率测功能
     *
     * @param context
     * @return
     */
    public static boolean isShowHeartRate(Context context) {
        int isHasHeartRate = (int) SupportFunctionSPUtils.get(context, "isHasHeartRate", 0);
        return isHasHeartRate == 1;
    }

    /**
     * 有没有资讯推送
     *
     * @param context
     * @return
     */
    public static boolean isShowInformation(Context context) {
        // This single information flag is separate from isHasKindsInformationPush at the end of
        // the class; the two are read independently and may disagree.
        int isShowInfomation = (int) SupportFunctionSPUtils.get(context, "isHasInformation", 0);
        return isShowInfomation == 1;
    }

    /**
     * 有多语言设置
     *
     * @param context
     * @return
     */
    public static boolean isShowManyLanguage(Context context) {
        int isShowLanguage = (int) SupportFunctionSPUtils.get(context, "isHasManyLanguage", 0);
        return isShowLanguage == 1;
    }

    /**
     * 是否有血压测试功能
     *
     * @param context
     * @return
     */
    public static boolean isShowBlood(Context context) {
        // isHasBlood and isHasBloodAlarm are independent keys, so a true result here does not make
        // the blood alarm check true.
        int isHasBlood = (int) SupportFunctionSPUtils.get(context, "isHasBlood", 0);
        return isHasBlood == 1;
    }

    /**
     * 是否有心率报警功能
     *
     * @param context
     * @return
     */
    public static boolean isShowHeartAlarm(Context context) {
        // Independent of isHasHeartRate: a 1 stored for heart rate alone leaves this false.
        int isShowHeartAlarm = (int) SupportFunctionSPUtils.get(context, "isHasHeartAlarm", 0);
        return isShowHeartAlarm == 1;
    }

    /**
     * 是否有血压报警功能
     *
     * @param context
     * @return
     */
    public static boolean isShowBloodAlarm(Context context) {
        int isShowBloodAlarm = (int) SupportFunctionSPUtils.get(context, "isHasBloodAlarm", 0);
        return isShowBloodAlarm == 1;
    }


    public static boolean isShowEcgRealUpload(Context context) {
        // ECG upload has two separate flags, real-time here and history next, each read under its
        // own key and compared with 1 by itself.
        int isShowEcgReal = (int) SupportFunctionSPUtils.get(context,
                "isHasEcgRealUpload", 0);
        return isShowEcgReal == 1;
    }

    public static boolean isShowEcgHistoryUpload(Context context) {
        int isShowEcgHistory = (int) SupportFunctionSPUtils.get(context,
                "isHasEcgHistoryUpload", 0);
        return isShowEcgHistory == 1;
    }

    public static boolean isShowBloodOxygen(Context context) {
        int isShowOxygen = (int) SupportFunctionSPUtils.get(context,
                "isHasBloodOxygen", 0);
        return isShowOxygen == 1;
    }

    public static boolean isShowRespiratoryRate(Context context) {
        int isShowRespiratory = (int) SupportFunctionSPUtils.get(context,
                "isHasRespiratoryRate", 0);
        return isShowRespiratory == 1;
    }

    public static boolean isShowHRV(Context context) {
        // The key is spelled "isHasHrv", not "isHasHRV"; the method name's capitals don't carry
        // into the key, so the flag must be stored under this exact spelling.
        int isShowHRV = (int) SupportFunctionSPUtils.get(context,
                "isHasHrv", 0);
        return isShowHRV == 1;
    }

    public static boolean isShowMoreSport(Context context) {
        int isShowMoreSport = (int) SupportFunctionSPUtils.get(context,
                "isHasMoreSport", 0);
        return isShowMoreSport == 1;
    }

    /**
     * 闹钟板块
     */
    public static int alarmCount(Context context) {
        // Unlike the boolean checks, this returns the stored count as is; a stored 3 gives 3, and
        // an unset key gives the default 0.
        return (int) SupportFunctionSPUtils.get(context,
                "alarmCount", 0);
    }

    public static boolean isShowCustom(Context context) {
        // The reminder-type flags from here to isShowGetUp each read their own 0/1 key, apart from
        // alarmCount.
        int hasCustom = (int) SupportFunctionSPUtils.get(context,
                "isHasCustom", 0);
        return hasCustom == 1;
    }

    public static boolean isShowMeeting(Context context) {
        int hasMeeting = (int) SupportFunctionSPUtils.get(context,
                "isHasMeeting", 0);
        return hasMeeting == 1;
    }

    public static boolean isShowParty(Context context) {
        int hasParty = (int) SupportFunctionSPUtils.get(context,
                "isHasParty", 0);
        return hasParty == 1;
    }

    public static boolean isShowAppoint(Context context) {
        // As with the other reminder flags, a stored 2 or higher gives false, since only 1 counts.
        int hasAppoint = (int) SupportFunctionSPUtils.get(context,
                "isHasAppoint", 0);
        return hasAppoint == 1;
    }

    public static boolean isShowTakePills(Context context) {
        int hasTakePills = (int) SupportFunctionSPUtils.get(context,
                "isHasTakePills", 0);
        return hasTakePills == 1;
    }

    public static boolean isShowTakeExercise(Context context) {
        int hasTakeExercise = (int) SupportFunctionSPUtils.get(context,
                "isHasTakeExercise", 0);
        return hasTakeExercise == 1;
    }

    public static boolean isShowTakeSleep(Context context) {
        int hasTakeSleep = (int) SupportFunctionSPUtils.get(context,
                "isHasTakeSleep", 0);
        return hasTakeSleep == 1;
    }

    public static boolean isShowGetUp(Context context) {
        int hasGetUp = (int) SupportFunctionSPUtils.get(context,
                "isHasGetUp", 0);
        return hasGetUp == 1;
    }

    /**
     * 信息推送
     */

    public static boolean isShowCallPhone(Context context) {
        // The message-source flags from here to isShowOtherMessenger each map one source to one
        // key; only a 1 under that key gives true.
        int hasCallPhone = (int) SupportFunctionSPUtils.get(context,
                "isHasCallPhone", 0);
        return hasCallPhone == 1;
    }

    public static boolean isShowMessage(Context context) {
        int hasMessage = (int) SupportFunctionSPUtils.get(context,
                "isHasMessage", 0);
        return hasMessage == 1;
    }

    public static boolean isShowEmail(Context context) {
        int hasEmail = (int) SupportFunctionSPUtils.get(context,
                "isHasEmail", 0);
        return hasEmail == 1;
    }

    public static boolean isShowQQ(Context context) {
        int hasQQ = (int) SupportFunctionSPUtils.get(context,
                "isHasQQ", 0);
        return hasQQ == 1;
    }

    public static boolean isShowWeChat(Context context) {
        int hasWeChat = (int) SupportFunctionSPUtils.get(context,
                "isHasWeChat", 0);
        return hasWeChat == 1;
    }

    public static boolean isShowSina(Context context) {
        int hasSina = (int) SupportFunctionSPUtils.get(context,
                "isHasSina", 0);
        return hasSina == 1;
    }

    public static boolean isShowFacebook(Context context) {
        // The key is "isHasFaceBook" with a capital B, unlike the method name, so the value must
        // be saved under that exact key to read as true.
        int hasFacebook = (int) SupportFunctionSPUtils.get(context,
                "isHasFaceBook", 0);
        return hasFacebook == 1;
    }

    public static boolean isShowTwitter(Context context) {
        int hasTwitter = (int) SupportFunctionSPUtils.get(context,
                "isHasTwitter", 0);
        return hasTwitter == 1;
    }

    public static boolean isShowWhatsAPP(Context context) {
        // The key "isHasWhatsAPP" has the same capitals as the method name; renaming the method
        // must leave the key string unchanged.
        int hasWhatsApp = (int) SupportFunctionSPUtils.get(context,
                "isHasWhatsAPP", 0);
        return hasWhatsApp == 1;
    }

    public static boolean isShowMessenger(Context context) {
        int hasMessenger = (int) SupportFunctionSPUtils.get(context,
                "isHasMessenger", 0);
        return hasMessenger == 1;
    }

    public static boolean isShowInstagram(Context context) {
        int hasInstagram = (int) SupportFunctionSPUtils.get(context,
                "isHasInstagram", 0);
        return hasInstagram == 1;
    }

    public static boolean isShowLinkedIn(Context context) {
        int hasLinkedIn = (int) SupportFunctionSPUtils.get(context,
                "isHasLinkedIn", 0);
        return hasLinkedIn == 1;
    }

    public static boolean isShowLine(Context context) {
        int hasLine = (int) SupportFunctionSPUtils.get(context,
                "isHasLine", 0);
        return hasLine == 1;
    }

    public static boolean isShowSnapChat(Context context) {
        int hasSnapChat = (int) SupportFunctionSPUtils.get(context,
                "isHasSnapChat", 0);
        return hasSnapChat == 1;
    }

    public static boolean isShowSkype(Context context) {
        int hasSkype = (int) SupportFunctionSPUtils.get(context,
                "isHasSkype", 0);
        return hasSkype == 1;
    }

    public static boolean isShowOtherMessenger(Context context) {
        // Read on its own; it is not derived from the individual messenger flags above.
        int hasOtherMessenger = (int) SupportFunctionSPUtils.get(context,
                "isHasOtherMessenger", 0);
        return hasOtherMessenger == 1;
    }

    /**
     * 其他设置
     *
     * @param context
     * @return
     */
    public static boolean isShowLongSitting(Context context) {
        // The settings flags from here to isShowBloodLevel each read their own key, so one being 1
        // implies nothing about the rest.
        int hasLongSitting = (int) SupportFunctionSPUtils.get(context,
                "isHasLongSitting", 0);
        return hasLongSitting == 1;
    }

    public static boolean isShowAntiLost(Context context) {
        int hasAntiLost = (int) SupportFunctionSPUtils.get(context,
                "isHasAntiLost", 0);
        return hasAntiLost == 1;
    }

    public static boolean isShowFindPhone(Context context) {
        int hasFindPhone = (int) SupportFunctionSPUtils.get(context,
                "isHasFindPhone", 0);
        return hasFindPhone == 1;
    }

    public static boolean isShowFindDevice(Context context) {
        int hasFindDevice = (int) SupportFunctionSPUtils.get(context,
                "isHasFindDevice", 0);
        return hasFindDevice == 1;
    }

    public static boolean isShowFactorySetting(Context context) {
        int hasFactorySetting = (int) SupportFunctionSPUtils.get(context,
                "isHasFactorySetting", 0);
        return hasFactorySetting == 1;
    }

    public static boolean isShowBloodLevel(Context context) {
        int hasBloodLevel = (int) SupportFunctionSPUtils.get(context,
                "isHasBloodLevel", 0);
        return hasBloodLevel == 1;
    }

    /**
     * 通知开关
     */
    public static boolean isShowNotitoggle(Context context) {
        // The key is "isHasNotiToggle" with a capital T, while the method name uses a lowercase
        // toggle; keys must match exactly.
        int hasNotitoggle = (int) SupportFunctionSPUtils.get(context,
                "isHasNotiToggle", 0);
        return hasNotitoggle == 1;
    }

    /**
     * 抬手亮屏
     */
    public static boolean isShowLiftBright(Context context) {
        int hasLiftBright = (int) SupportFunctionSPUtils.get(context,
                "isHasLiftBright", 0);
        return hasLiftBright == 1;
    }

    /**
     * 肤色设置
     */
    public static boolean isShowSkincolor(Context context) {
        // The key is "isHasSkinColor"; the lowercase color in the method name does not change it.
        int hasSkincolor = (int) SupportFunctionSPUtils.get(context,
                "isHasSkinColor", 0);
        return hasSkincolor == 1;
    }

    /**
     *
     * 微信运动
     */
    public static boolean isShowWechatsport(Context context) {
        int hasWeChatSport = (int) SupportFunctionSPUtils.get(context,
                "isHasWeChatSport", 0);
        return hasWeChatSport == 1;
    }
    /**
     *寻找附近
     */
    public static boolean isShowSearcharound(Context context) {
        // The key is "isHasSearchAround", camel-cased unlike the method name.
        int hasSearcharound = (int) SupportFunctionSPUtils.get(context,
                "isHasSearchAround", 0);
        return hasSearcharound == 1;
    }
    /**
     *是否有明天天气
     */
    public static boolean isHasTomorrowWeather(Context context) {
        // Tomorrow's and today's weather are separate flags, so one can be true without the other;
        // both methods use the isHas prefix instead of isShow but follow the same rule.
        int isHasTomorrowWeather = (int) SupportFunctionSPUtils.get(context,
                "isHasTomorrowWeather", 0);
        return isHasTomorrowWeather == 1;
    }

    public static boolean isHasTodayWeather(Context context) {
        int isHasTodayWeather = (int) SupportFunctionSPUtils.get(context,
                "isHasTodayWeather", 0);
        return isHasTodayWeather == 1;
    }

    /**
     * 是否有ECG诊断功能
     */
    public static boolean isShowECG(Context context) {
        // This reads "isHasECGDiagnosis", not a plain ECG key, so it reflects the diagnosis flag
        // only.
        int isHasECGDiagnosis = (int) SupportFunctionSPUtils.get(context,
                "isHasECGDiagnosis", 0);
        return isHasECGDiagnosis == 1;
    }
    /**
     * 是否有电话支持 isHasPhoneSupport
     */
    public static boolean isShowPhoneSupport(Context context) {
        int isHasPhoneSupport = (int) SupportFunctionSPUtils.get(context,
                "isHasPhoneSupport", 0);
        return isHasPhoneSupport == 1;
    }
    /**
     * 加密
     */
    public static boolean isEncryption(Context context) {
        // Named isEncryption rather than isShow, yet it is the same read: true only for a stored 1
        // under isHasEncryption.
        int isHasEncryption = (int) SupportFunctionSPUtils.get(context,
                "isHasEncryption", 0);
        return isHasEncryption == 1;
    }
    /**
     * 体温报警
     */
    public static boolean isShowTempAlarm(Context context) {
        int isHasTempAlarm = (int) SupportFunctionSPUtils.get(context,
                "isHasTempAlarm", 0);
        return isHasTempAlarm == 1;
    }
    /**
     * 腋温测量
     */
    public static boolean isShowTempAxillaryTest(Context context) {
        int isHasTempAxillaryTest = (int) SupportFunctionSPUtils.get(context,
                "isHasTempAxillaryTest", 0);
        return isHasTempAxillaryTest == 1;
    }

    /**
     * CVRR
     */
    public static boolean isShowCVRR(Context context) {
        int isHasCVRR = (int) SupportFunctionSPUtils.get(context,
                "isHasCVRR", 0);
        return isHasCVRR == 1;
    }


    /**
     * 血压校准
     */
    public static boolean isShowBloodPressureCalibration(Context context) {
        // Blood pressure calibration has its own key and does not follow isHasBlood; each must be
        // checked separately.
        int isHasBloodPressureCalibration = (int) SupportFunctionSPUtils.get(context,
                "isHasBloodPressureCalibration", 0);
        return isHasBloodPressureCalibration == 1;
    }


    public static boolean isShowECGRightElectrode(Context context) {
        int isECGRightElectrode = (int) SupportFunctionSPUtils.get(context,
                "isHasECGRightElectrode", 0);
        return isECGRightElectrode == 1;
    }

    /**
     * 主题
     */
    public static boolean isShowTheme(Context context) {
        int isTheme = (int) SupportFunctionSPUtils.get(context,
                "isHasTheme", 0);
        return isTheme == 1;
    }

    /**
     * music
     */
    public static boolean isShowMusic(Context context) {
        int isSPMusic = (int) SupportFunctionSPUtils.get(context,
                "isHasMusic", 0);
        return isSPMusic == 1;
    }

    /**
     * 体温
     */
    public static boolean isShowTemp(Context context) {
        int isTemp = (int) SupportFunctionSPUtils.get(context,
                "isHasTemp", 0);
        return isTemp == 1;
    }


    /**
     * ECG测试模式
     */
    public static boolean isEcgTestMode(Context context) {
        // Inverted relative to the other checks: true when the stored ecgTestMode is 0, so an
        // unset key falling back to 0 also gives true, and a stored 1 gives false.
        int testMode = (int) SupportFunctionSPUtils.get(context,
                "ecgTestMode", 0);
        return testMode == 0;
    }

    /**
     * 通讯录
     */
    public static boolean isShowContacts(Context context) {
        int isContacts = (int) SupportFunctionSPUtils.get(context,
                "isHasContacts", 0);
        return isContacts == 1;
    }

    /**
     * 拨号盘
     */
    public static boolean isShowDial(Context context) {
        // The dial pad flag isHasDial is distinct from the isHasCustomDial key read by
        // isHasCustomDial below.
        int isDial = (int) SupportFunctionSPUtils.get(context,
                "isHasDial", 0);
        return isDial == 1;
    }

    /**
     * 女性生理周期
     */
    public static boolean isShowFemalePhysiologicalCycle(Context context) {
        int isFemalePhysiologicalCycle = (int) SupportFunctionSPUtils.get(context,
                "isHasFemalePhysiologicalCycle", 0);
        return isFemalePhysiologicalCycle == 1;
    }

    /**
     * 拍照
     */
    public static boolean isShowTakePhoto(Context context) {
        // Combines two keys: true if either shake-to-take or manual-take is 1; example: shake 0
        // and manual 1 gives true, while both 0 or both unset gives false.
        int isShakeTakePhoto = (int) SupportFunctionSPUtils.get(context,
                "isHasShakeTakePhoto", 0);
        int isManualTakePhoto = (int) SupportFunctionSPUtils.get(context,
                "isHasManualTakePhoto", 0);

        return isShakeTakePhoto == 1 || isManualTakePhoto == 1;
    }


    /**
     * 身高。体重。。。
     */
    public static boolean isShowSetInfo(Context context) {
        int isSetInfo = (int) SupportFunctionSPUtils.get(context,
                "isHasSetInfo", 0);
        return isSetInfo == 1;
    }

    /**
     * 体温校准
     */
    public static boolean isShowTempCalibration(Context context) {
        // Temperature calibration is its own key, apart from isHasTemp, so it can be 1 even when
        // isShowTemp returns false.
        int isTempCalibration = (int) SupportFunctionSPUtils.get(context,
                "isHasTempCalibration", 0);
        return isTempCalibration == 1;
    }


    /**
     * 室内步行
     */
    public static boolean isShowIndoorWalking(Context context) {
        // The sport-type flags from here to isShowIndoorRiding each read one key, and spellings
        // such as "isHasIndoorRuning" must be kept exactly, because stored values are found by
        // this string.
        int isIndoorWalking = (int) SupportFunctionSPUtils.get(context,
                "isHasIndoorWalking", 0);
        return isIndoorWalking == 1;
    }

    /**
     * 室外步行
     */
    public static boolean isShowOutdoorWalking(Context context) {
        int isOutdoorWalking = (int) SupportFunctionSPUtils.get(context,
                "isHasOutdoorWalking", 0);
        return isOutdoorWalking == 1;
    }

    /**
     * 室内跑步
     */
    public static boolean isShowIndoorRuning(Context context) {
        int isIndoorRuning = (int) SupportFunctionSPUtils.get(context,
                "isHasIndoorRuning", 0);
        return isIndoorRuning == 1;
    }

    /**
     * 室外跑步
     */
    public static boolean isShowOutdoorRuning(Context context) {
        int isHasOutdoorRuning = (int) SupportFunctionSPUtils.get(context,
                "isHasOutdoorRuning", 0);
        return isHasOutdoorRuning == 1;
    }

    /**
     * 网球
     */
    public static boolean isShowTennis(Context context) {
        int isHasTennis = (int) SupportFunctionSPUtils.get(context,
                "isHasTennis", 0);
        return isHasTennis == 1;
    }

    /**
     * 足球
     */
    public static boolean isShowFootball(Context context) {
        // The key is "isHasFootBall" with a capital B, unlike the method name.
        int isHasFootball = (int) SupportFunctionSPUtils.get(context,
                "isHasFootBall", 0);
        return isHasFootball == 1;
    }

    /**
     * 登山
     */
    public static boolean isShowMountainClimbing(Context context) {
        int isHasMountainClimbing = (int) SupportFunctionSPUtils.get(context,
                "isHasMountainClimbing", 0);
        return isHasMountainClimbing == 1;
    }

    /**
     * 跑步
     */
    public static boolean isShowRunning(Context context) {
        int isHasRunning = (int) SupportFunctionSPUtils.get(context,
                "isHasRunning", 0);
        return isHasRunning == 1;
    }

    /**
     * 健身
     */
    public static boolean isShowFitness(Context context) {
        int isHasFitness = (int) SupportFunctionSPUtils.get(context,
                "isHasFitness", 0);
        return isHasFitness == 1;
    }

    /**
     * 骑行
     */
    public static boolean isShowRiding(Context context) {
        int isHasRiding = (int) SupportFunctionSPUtils.get(context,
                "isHasRiding", 0);
        return isHasRiding == 1;
    }

    /**
     * 跳绳
     */
    public static boolean isShowRopeSkipping(Context context) {
        int isHasRopeSkipping = (int) SupportFunctionSPUtils.get(context,
                "isHasRopeSkipping", 0);
        return isHasRopeSkipping == 1;
    }

    /**
     * 篮球
     */
    public static boolean isShowBasketball(Context context) {
        int isHasBasketball = (int) SupportFunctionSPUtils.get(context,
                "isHasBasketball", 0);
        return isHasBasketball == 1;
    }

    /**
     * 游泳
     */
    public static boolean isShowSwimming(Context context) {
        int isHasSwimming = (int) SupportFunctionSPUtils.get(context,
                "isHasSwimming", 0);
        return isHasSwimming == 1;
    }

    /**
     * 健走
     */
    public static boolean isShowWalking(Context context) {
        int isHasWalking = (int) SupportFunctionSPUtils.get(context,
                "isHasWalking", 0);
        return isHasWalking == 1;
    }

    /**
     * 羽毛球
     */
    public static boolean isShowBadminton(Context context) {
        int isHasBadminton = (int) SupportFunctionSPUtils.get(context,
                "isHasBadminton", 0);
        return isHasBadminton == 1;
    }

    /**
     * 划船器
     */
    public static boolean isShowRowingMachine(Context context) {
        int isHasRowingMachine = (int) SupportFunctionSPUtils.get(context,
                "isHasRowingMachine", 0);
        return isHasRowingMachine == 1;
    }

    /**
     * 踏步器
     */
    public static boolean isShowStepper(Context context) {
        int isHasStepper = (int) SupportFunctionSPUtils.get(context,
                "isHasStepper", 0);
        return isHasStepper == 1;
    }

    /**
     * 室内骑行
     */
    public static boolean isShowIndoorRiding(Context context) {
        int isHasIndoorRiding = (int) SupportFunctionSPUtils.get(context,
                "isHasIndoorRiding", 0);
        return isHasIndoorRiding == 1;
    }


    /**
     * 运动里的 实时数据标记
     *
     * @param context
     * @return
     */
    public static boolean isHasRealExerciseData(Context context) {
        // Read and compare are written as one expression; the cast binds to the get result before
        // == 1 is applied, so the rule matches the other flags.
        return (int) SupportFunctionSPUtils.get(context, "isHasRealExerciseData", 0) == 1;
    }


    /**
     * 是否有多种类的信息推送
     *
     * @param context
     * @return
     */
    public static boolean isHasKindsInformationPush(Context context) {
        // Separate from isHasInformation above: this key reports several kinds of push, and the
        // two flags are read independently.
        return (int) SupportFunctionSPUtils.get(context, "isHasKindsInformationPush", 0) == 1;
    }

    /**
     * 是否有自定义表盘
     *
     * @param context
     * @return
     */
    public static boolean isHasCustomDial(Context context) {
        // The custom watch face flag is a different key from isHasDial, read by isShowDial, so the
        // two can disagree.
        return (int) SupportFunctionSPUtils.get(context, "isHasCustomDial", 0) == 1;
    }

}
