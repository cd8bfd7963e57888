package com.zalderia.health.write;

import com.zalderia.health.bean.LongSitInfo;
import com.zalderia.health.tools.Tools;

/**
 * Builds the setting frames, and holds the protocol between the app and the watch: the app, its
 * screens and the watch stand-in all use the bytes below.
 *
 * <pre>
 * LINK
 *   GATT service     5a1d0001-7e2b-4c38-9f6d-2a8b3c4d5e60
 *   write            5a1d0002-...  app to watch, write with response
 *   notify           5a1d0003-...  watch to app, notifications (CCC descriptor 0x2902 enabled)
 *   MTU              185 asked for; frames are cut into pieces of MTU - 3 bytes (20 at the default
 *                    MTU 23) and put together again by their length field.
 *
 * FRAME  group cmd lenLo lenHi payload... crcLo crcHi
 *   len counts the whole frame; the CRC is CRC-16/MODBUS of bytes 0..len-3 (HealthApplication.makeCRC).
 *   Tools.makeSend({group, cmd, payload...}) builds it. A reply has the opcode of its request;
 *   in an acknowledgement [4] is the status: 0 done, other values as listed. Numbers are
 *   little-endian. T = device time, seconds since 2000-01-01 00:00 local time (4 bytes).
 *
 * 01 SETTINGS (reply: 01 xx status)
 *   01 01 sub ...           alarms (ClockActivity): 00 read, 01 h m week 00 add, 02 h m delete,
 *                           03 oh om 00 h m week 00 modify; read reply [4]=00 [6]=count, 5-byte
 *                           records type h m week snooze from [7]; others [4]=sub [5]=status
 *   01 02 type T4 sh sm     targets: type 0 steps (T4 = goal, InstructTools.setSportTarget),
 *                           3 sleep (sh:sm)                          -> TargetSettingData
 *   01 03 cm kg sex age     user info                                -> UserInfoResultData
 *   01 04 dist wt temp 12h  units, 12h 1 = 12-hour clock             -> UnitSettingData
 *   01 05 on h1 m1 h2 m2 h3 m3 h4 m4 gap week
 *                           long-sit reminder, two periods, gap 1..4 (15, 30, 45, 60 min),
 *                           week bits (bit i = day i+1 of valueArray) -> LongsitSettingData
 *   01 06 mode              anti-lost: 2 on, 0 off
 *   01 07 on max            heart-rate alarm above max bpm           -> HeartRateAlarmData
 *   01 08 minutes           heart rate measured every minutes, 0 off (SetActivity)
 *   01 09 level             brightness 0..2                          -> BrightnessSettingData
 *   01 0A level             blood-pressure level                     -> BloodPressureData
 *   01 0B on                raise to wake (SetActivity.saveFw)
 *   01 0C hand              wearing hand of the ECG: 0 left, 1 right
 *   01 0F on sh sm eh em    do not disturb                           -> DonotDisturbeData
 *   01 12 today's weather   ASCII(temp) A1 ASCII(min) A2 ASCII(max) A3 code [A4 ASCII(pm2.5)]
 *   01 13 tomorrow's        the same fields; a tag byte (A1 min, A2 max, A3 condition code,
 *                           A4 pm2.5) starts each field after the first
 *   01 15 colour            skin colour 0..5                         -> SkinColorData
 *   01 16 index             theme (watch face), from 0
 *   01 1E name 00 grade 00 code 00   student info (StudentInfoActivity)
 *   01 1F on' upper 00      temperature alarm (on' 0 = on)
 *   01 20 off minutes       temperature monitoring
 *
 * 02 READ
 *   02 00 47 43             device info; reply main sub battery% chip (0 Nordic, 1 Realtek)
 *                           ecgElectrode bloodSugarMain bloodSugarSub    -> DeviceBaseInfoData
 *   02 01                   function list; reply alarmCount, then one bit a flag in the order
 *                           of FUNCTION_KEYS (bit i%8 of byte 5 + i/8)
 *   02 03 47 50             device name; reply name 00
 *   02 05                   screen size; reply width height (2 bytes each)
 *   02 0C type              measured result: type 1 blood pressure, 2 ECG; the watch answers 06 03
 *   02 0E                   body temperature; reply int decimal (36 5 = 36.5 C)
 *
 * 03 CONTROL (reply: 03 xx status, except where shown)
 *   03 00 mode times gap    find the band (vibrate)                  -> FindBandData
 *   03 01 01                lock the screen
 *   03 02 type on           measure: type 0 heart rate, 1 blood pressure, 2 ECG; reply type status
 *   03 03 sys dia           blood-pressure calibration; [4] 0 ok, 1 parameters, 2 no test value
 *   03 04                   factory reset: the watch forgets its settings, alarms and contacts
 *   03 09 idx add on        real-time upload: idx 0 steps, 1 heart rate, 2 blood pressure, 3 ECG,
 *                           FF all; reply status idx on. Steps off/on ack -> CloseRealStep,
 *                           OpenRealStep (sync)
 *   03 0C mode type         sport mode start (1) / stop (0) of a sport type
 *   03 0F on                heart-rate monitoring; the watch streams 06 01 while on
 *   03 18 on                real-time temperature monitoring
 *   03 28 sub ...           contacts: 02 start, 01 numLen nameLen number name, 00 end; reply status sub
 *   03 2A T4 period cycle 00 00 00 00 00   menstrual cycle
 *   03 31 int tenth type    blood-sugar calibration
 *   Screens: ECG (HeartLineActivity) open1 03 09 03 00 01, open2 03 02 02 01 (reply [4] = 2),
 *   open3 02 0C 02, close 03 02 02 00. Blood pressure (BloodSec, BloodCareDetails) open
 *   03 02 01 01, read 02 0C 01, close 03 02 01 00. Heart rate (HeartSec) open 03 0F 01, then
 *   03 02 00 01, close 03 0F 00. Run screens: all on 03 09 FF 00 01, all off 03 09 FF 00 00, heart
 *   rate 03 0F 01. Temperature (RealTemp): start 03 18 01, stop 03 18 00, read 02 0E.
 *
 * 04 PUSH (com.health.communication.SENDMSG; reply 04 xx status)
 *   04 00 app nameLen name text   notification; app 1 SMS, 2 e-mail, 3 other, 4 QQ, 5 WeChat, 6 Weibo,
 *                           7 Twitter, 8 Facebook, 9 Messenger, 10 WhatsApp, 11 LinkedIn, 12 Instagram,
 *                           13 Skype, 14 Line, 15 Snapchat, 18 Telegram; UTF-8, name up to 32 bytes,
 *                           text up to 160
 *   04 01 nameLen name number     incoming call
 *   04 02 state             call answered (1) or ended (0)
 *
 * 05 HISTORY: request 05 0n; reply 05 0n count(2) records...; delete the records 05 4n, delete
 *   the files 05 8n (reply status). n: 1 steps, 2 sleep, 3 heart rate, 4 blood pressure,
 *   5 respiratory rate, 6 all spot values (InstructTools.getHistoryData). Records:
 *   1 T start, T end, steps(2), metres(2), kcal(2)
 *   2 T start, T end, segments(2), then type (1 deep, 2 light) T start seconds(2) each
 *   3 T, bpm          4 T, sbp, dbp          5 T, breaths a minute
 *   6 T, SpO2 %, hrv, cvrr, breaths, temp int, temp tenths (15 = none)
 *
 * 06 FROM THE WATCH
 *   06 00 steps(4) metres(4) kcal(4)   real-time steps               -> RealTimeSportData
 *   06 01 bpm                          heart rate (also broadcast heart.intent.action)
 *   06 03 sbp dbp bpm [hrv]            blood pressure and heart rate -> RealTimeBloodData
 *   06 05 samples                      ECG at 250 Hz, 3 bytes a sample, signed
 *   06 0A                              the camera remote's shutter pressed (CameraView)
 *   06 0C 00 type                      sport ended on the watch (broadcast sports.close)
 *
 * 07 ECG RECORDS (HeartListActivity)
 *   07 00                   count; reply FB (none) or 00 count(2)
 *   07 01 00 idx 00 type    record idx: reply 00 idx 00 T rate(2) 03 length(4) packets(2); with
 *                           type 1 its samples (3 bytes each) follow in groups of ten packets
 *                           07 10 00 seq data.., each group closed by 07 20 00 idx 00 sent(4); the
 *                           app answers 07 20 00 0 (next group) or 1 (again), and after the last
 *                           group deletes the record
 *   07 02 00 idx            delete record idx; reply 07 30 00 (the transfer is over)
 * </pre>
 */
public class ProtocolWriter {
    private static final String TAG = "ProtocolWriter";

    /**
     * The capability flags of the function list, in the order of its bits.
     */
    public static final String[] FUNCTION_KEYS = {"isHasStepCount", "isHasSleep", "isHasRealData",
            "isHasFirmwareUpdate", "isHasHeartRate", "isHasInformation", "isHasManyLanguage", "isHasBlood",
            "isHasHeartAlarm", "isHasBloodAlarm", "isHasEcgRealUpload", "isHasEcgHistoryUpload",
            "isHasBloodOxygen", "isHasRespiratoryRate", "isHasHrv", "isHasMoreSport", "isHasCustom",
            "isHasMeeting", "isHasParty", "isHasAppoint", "isHasTakePills", "isHasTakeExercise",
            "isHasTakeSleep", "isHasGetUp", "isHasCallPhone", "isHasMessage", "isHasEmail", "isHasQQ",
            "isHasWeChat", "isHasSina", "isHasFaceBook", "isHasTwitter", "isHasWhatsAPP", "isHasMessenger",
            "isHasInstagram", "isHasLinkedIn", "isHasLine", "isHasSnapChat", "isHasSkype",
            "isHasOtherMessenger", "isHasLongSitting", "isHasAntiLost", "isHasFindPhone", "isHasFindDevice",
            "isHasFactorySetting", "isHasBloodLevel", "isHasNotiToggle", "isHasLiftBright", "isHasSkinColor",
            "isHasWeChatSport", "isHasSearchAround", "isHasTomorrowWeather", "isHasTodayWeather",
            "isHasECGDiagnosis", "isHasPhoneSupport", "isHasEncryption", "isHasTempAlarm",
            "isHasTempAxillaryTest", "isHasCVRR", "isHasBloodPressureCalibration", "isHasECGRightElectrode",
            "isHasTheme", "isHasMusic", "isHasTemp", "ecgTestMode", "isHasContacts", "isHasDial",
            "isHasFemalePhysiologicalCycle", "isHasShakeTakePhoto", "isHasManualTakePhoto", "isHasSetInfo",
            "isHasTempCalibration", "isHasIndoorWalking", "isHasOutdoorWalking", "isHasIndoorRuning",
            "isHasOutdoorRuning", "isHasTennis", "isHasFootBall", "isHasMountainClimbing", "isHasRunning",
            "isHasFitness", "isHasRiding", "isHasRopeSkipping", "isHasBasketball", "isHasSwimming",
            "isHasWalking", "isHasBadminton", "isHasRowingMachine", "isHasStepper", "isHasIndoorRiding",
            "isHasRealExerciseData", "isHasKindsInformationPush", "isHasCustomDial"};

    /**
     * 查找手环
     */
    public static byte[] writeForFindBand(byte mode, byte times, byte interval) {
        // Group 03, command 00. Mode, times and gap are sent as given, with no range check; the
        // watch replies with an 03 00 status frame.
        return Tools.makeSend(new byte[]{0x03, 0x00, mode, times, interval});
    }

    /**
     * 防丢设置
     */
    public static byte[] writeForPreventLostSetting(byte flag) {
        // Only 2 (on) and 0 (off) are listed; any other byte is sent as it is.
        return Tools.makeSend(new byte[]{0x01, 0x06, flag});
    }

    /**
     * 皮肤颜色
     */
    public static byte[] setSkinColor(byte color) {
        // The protocol lists colours 0..5; nothing checks the value here.
        return Tools.makeSend(new byte[]{0x01, 0x15, color});
    }

    /**
     * 心率报警
     */
    public static byte[] writeForHeartRateAlarm(byte onOff, int max) {
        // Only the low byte of max is sent: 200 goes out as C8, and 300 as 2C.
        return Tools.makeSend(new byte[]{0x01, 0x07, onOff, (byte) max});
    }

    /**
     * 用户信息; null when the height or the weight does not fit a byte.
     */
    public static byte[] writeForUserInfoSetting(int cm, int kg, byte sex, byte age) {
        // Height and weight must each fit one byte, 0..255; anything else gives null, so callers
        // check before writing. Sex and age are not checked.
        if (cm < 0 || cm > 255 || kg < 0 || kg > 255) {
            return null;
        }
        return Tools.makeSend(new byte[]{0x01, 0x03, (byte) cm, (byte) kg, sex, age});
    }

    /**
     * 血压等级
     */
    public static byte[] writeForBloodPressure(byte level) {
        return Tools.makeSend(new byte[]{0x01, 0x0A, level});
    }

    /**
     * 单位设置
     */
    public static byte[] writeForSettingUnit(byte distance, byte weight, byte temperature, byte timeFormat) {
        // Four one-byte values in this order; timeFormat 1 selects the 12-hour clock.
        return Tools.makeSend(new byte[]{0x01, 0x04, distance, weight, temperature, timeFormat});
    }

    /**
     * 勿扰模式
     */
    public static byte[] writeForDonotDisturbe(byte on, byte startHour, byte startMin, byte endHour, byte endMin) {
        // The on flag comes first, then start and end as hour-minute pairs, all sent without
        // checks.
        return Tools.makeSend(new byte[]{0x01, 0x0F, on, startHour, startMin, endHour, endMin});
    }

    /**
     * 目标设置
     */
    public static byte[] writeForTargetSetting(byte type, int target, byte sleepHour, byte sleepMin) {
        // The goal is sent as 4 bytes, little-endian: 10000 (0x2710) becomes 10 27 00 00.
        // sleepHour and sleepMin are sent for every type, though the sleep target (type 3) is the
        // one that uses them.
        return Tools.makeSend(new byte[]{0x01, 0x02, type, (byte) target, (byte) (target >> 8),
                (byte) (target >> 16), (byte) (target >> 24), sleepHour, sleepMin});
    }

    /**
     * 亮度设置
     */
    public static byte[] writeForBrightnessSetting(byte level) {
        // The protocol lists levels 0..2; nothing checks the value here.
        return Tools.makeSend(new byte[]{0x01, 0x09, level});
    }

    /**
     * 久坐提醒
     */
    public static byte[] writeForLongSitSetting(LongSitInfo info) {
        // One bit per day: "1,3,7" sets bits 0, 2 and 6, giving 0x45. Items that are not a single
        // digit 1..7 after trimming are skipped, repeats change nothing, and a null list sends 0.
        int week = 0;
        if (info.valueArray != null) {
            for (String day : info.valueArray.split(",")) {
                if (day.trim().matches("[1-7]")) {
                    week |= 1 << (Integer.parseInt(day.trim()) - 1);
                }
            }
        }
        // Each int is cut to its low byte. The two periods follow as start hour, start minute, end
        // hour, end minute, then remindGap (1..4 for 15..60 minutes) and the week bits.
        return Tools.makeSend(new byte[]{0x01, 0x05, (byte) (info.open ? 1 : 0),
                (byte) info.s_hour1, (byte) info.s_min1, (byte) info.e_hour1, (byte) info.e_min1,
                (byte) info.s_hour2, (byte) info.s_min2, (byte) info.e_hour2, (byte) info.e_min2,
                (byte) info.remindGap, (byte) week});
    }
}
