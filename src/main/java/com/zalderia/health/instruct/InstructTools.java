/*
 * Builds device command byte arrays, one static method per command, with no shared state. Each
 * method fills a raw array that starts with that command's fixed leading bytes and adds any
 * payload. It then passes the array to Tools.makeSend and returns that call's result. Most methods
 * use constant arrays. The weather, sport-target, sport-type and upload-switch methods first
 * encode their arguments into the payload, so argument ranges matter only there.
 */
package com.zalderia.health.instruct;

import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.HexHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.WeatherCodeTools;

import java.io.UnsupportedEncodingException;

public class InstructTools {


    /**
     * 关闭实时上传计步
     */
    public static byte[] closeRealTimeStep() {
        // Identical to openRealTimeStep except for the final byte, 0x00 here. It is the same raw
        // frame that writeForDataUpload((byte) 0, (byte) 0, (byte) 0) builds.
        byte[] values = new byte[]{0x03, 0x09, 0x00, 0x00, 0x00};
        values = Tools.makeSend(values);
        return values;
    }

    /**
     * 开启实时计步
     */
    public static byte[] openRealTimeStep() {

        // Same raw frame as writeForDataUpload(0, 0, 1); only the final byte separates it from
        // closeRealTimeStep.
        byte[] values = new byte[]{0x03, 0x09, 0x00, 0x00, 0x01};
        values = Tools.makeSend(values);
        return values;

    }

    /**
     * 同步历史运动数据
     */
    public static byte[] writeForSynchronizeHistorySportData() {


        // The sync commands share the 0x05 lead byte and use second bytes 0x01 to 0x05, in the
        // order sport, sleep, heart rate, blood pressure, respiratory rate. getHistoryData
        // continues the run with 0x06.
        byte[] values = new byte[]{0x05, 0x01};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 同步历史睡眠数据
     */
    public static byte[] writeForSynchronizeHistorySleepData() {

        byte[] values = new byte[]{0x05, 0x02};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 同步历史心率数据
     */
    public static byte[] writeForSynchronizeHistoryHRData() {

        byte[] values = new byte[]{0x05, 0x03};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 同步历史血压数据
     */
    public static byte[] writeForSynchronizeHistoryBPData() {


        byte[] values = new byte[]{0x05, 0x04};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 同步历史呼吸率数据
     */
    public static byte[] writeForSynchronizeRespiratoryRateData() {

        byte[] values = new byte[]{0x05, 0x05};
        values = Tools.makeSend(values);

        return values;

    }


    /**
     * 删除历史运动数据
     */
    public static byte[] writeForDeleteSportHistoryData() {


        // Each delete command reuses the matching sync second byte plus 0x40, so sport 0x01
        // becomes 0x41. Keep the two runs aligned when adding a data type.
        byte[] values = new byte[]{0x05, 0x41};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史睡眠数据
     */
    public static byte[] writeForDeleteSleepHistoryData() {

        byte[] values = new byte[]{0x05, 0x42};
        values = Tools.makeSend(values);

        return values;

    }


    /**
     * 删除历史心率数据
     */
    public static byte[] writeForDeleteHeartHistoryData() {

        byte[] values = new byte[]{0x05, 0x43};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史血压数据
     */
    public static byte[] writeForDeleteBloodHistoryData() {


        byte[] values = new byte[]{0x05, 0x44};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史呼吸率数据
     */
    public static byte[] writeForDeleteRespiratoryRateData() {

        byte[] values = new byte[]{0x05, 0x45};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史运动数据文件
     */
    public static byte[] writeForDeleteSportHistoryDataFile() {


        // File deletes use the sync second byte plus 0x80. The cast is needed because 0x81 exceeds
        // Java's signed byte range, so it is stored as -127.
        byte[] values = new byte[]{0x05, (byte) 0x81};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史睡眠数据文件
     */
    public static byte[] writeForDeleteSleepHistoryDataFile() {

        byte[] values = new byte[]{0x05, (byte) 0x82};
        values = Tools.makeSend(values);

        return values;

    }


    /**
     * 删除历史心率数据文件
     */
    public static byte[] writeForDeleteHeartHistoryDataFile() {

        byte[] values = new byte[]{0x05, (byte) 0x83};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史血压数据文件
     */
    public static byte[] writeForDeleteBloodHistoryDataFile() {


        byte[] values = new byte[]{0x05, (byte) 0x84};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 删除历史呼吸率数据文件
     */
    public static byte[] writeForDeleteRespiratoryRateDataFile() {

        byte[] values = new byte[]{0x05, (byte) 0x85};
        values = Tools.makeSend(values);

        return values;

    }

    /**
     * 锁屏
     */
    public static byte[] writeForBlock() {

        byte[] values = new byte[]{0x03, 0x01, 0x01};
        values = Tools.makeSend(values);
        return values;
    }


    /**
     * 实时上传 开关
     */
    public static byte[] writeForDataUpload(byte index, byte additionalParameters, byte type) {

        // index, additionalParameters and type are written verbatim after 0x03 0x09, so
        // openRealTimeStep and closeRealTimeStep are fixed cases of this method.
        byte[] values = new byte[]{0x03, 0x09, index, additionalParameters, type};
        values = Tools.makeSend(values);
        return values;

    }


    /**
     * 开始心电检测
     */
    public static byte[] writeECG() {

        byte[] values = new byte[]{0x03, 0x02, 0x02, 0x01};

        values = Tools.makeSend(values);
        return values;
    }

    /**
     * 运动关闭
     */
    public static byte[] writeForCloseSport(int pattern) {
        // Same layout as setSportType, with the mode byte fixed at 0x00. pattern is cast to byte,
        // so only its low 8 bits survive; for example, 257 becomes 0x01.
        byte[] values = new byte[]{0x3, 0xc, 0x00, (byte) pattern};
        values = Tools.makeSend(values);
        return values;
    }

    /**
     * 获取功能列表
     */
    public static byte[] writeForGetFuncationList() {

        byte[] values = new byte[]{0x02, 0x01};
        values = Tools.makeSend(values);
        return values;
    }

    /***
     * 同步天气状况
     */
    public static byte[] sendToDeviceUpdate(int weatherCondition, String temperature, String degreesCelsius, String pm) {

        // Header for today's weather; sendToDeviceUpdateTomorrow differs only in this second byte,
        // using 0x13.
        byte[] temperatureBytes = {0x01, 0x12};
        try {
            // 只取小数点前的部分
            String[] array = temperature.split("\\.");
            // split drops trailing empty strings, so "23.6" gives "23", but "." gives an empty
            // array and the whole "." is kept. The digits go out as UTF-8 text, not as a number,
            // so "23" takes two bytes. A null argument throws NullPointerException, which the
            // catch does not handle.
            byte[] temperatureStr = (array.length != 0 ? array[0] : temperature).getBytes("utf-8");

            byte[] highTemperateBytes = {(byte) 0xA2};
            String[] highArray = degreesCelsius.split("\\.");
            byte[] highTemperateStr = (highArray.length != 0 ? highArray[0] : degreesCelsius).getBytes("utf-8");

            byte[] pm25Bytes = {(byte) 0xA4};
            String[] pmArray = pm.split("\\.");
            byte[] pm25Str = (pmArray.length != 0 ? pmArray[0] : pm).getBytes("utf-8");

            // The value from WeatherCodeTools is narrowed to one byte, keeping only its low 8
            // bits.
            byte[] weatherCode = new byte[]{(byte) WeatherCodeTools.getWeatherCode(weatherCondition)};
            byte[] weatherBytes = MyBleService.byteMerger(new byte[]{(byte) 0xA3}, weatherCode);

            // C 之间 0-120
            byte[] values = MyBleService.byteMerger(temperatureBytes, temperatureStr);
            byte[] highValues = MyBleService.byteMerger(highTemperateBytes, highTemperateStr);
            byte[] pmValues = MyBleService.byteMerger(pm25Bytes, pm25Str);
            // The final order is 0x01 0x12, temperature text, 0xA2, high text, 0xA4, pm text,
            // 0xA3, weather code. The weather bytes are built earlier but appended last, and each
            // text field has a variable length after its marker byte.
            values = MyBleService.byteMerger(values, highValues);
            values = MyBleService.byteMerger(values, pmValues);
            values = MyBleService.byteMerger(values, weatherBytes);
            values = Tools.makeSend(values);
            return values;
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            // Every Java platform must support UTF-8, so this branch is not expected in practice,
            // yet callers still get null if it runs.
            return null;
        }
    }


    /***
     * 同步明天天气状况
     */
    public static byte[] sendToDeviceUpdateTomorrow(int weatherCondition, String temperature, String degreesCelsius, String pm) {

        // Same layout as sendToDeviceUpdate; only this second header byte differs, 0x13 instead of
        // 0x12.
        byte[] temperatureBytes = {0x01, 0x13};
        try {
            // 只取小数点前的部分
            String[] array = temperature.split("\\.");
            byte[] temperatureStr = (array.length != 0 ? array[0] : temperature).getBytes("utf-8");

            byte[] highTemperateBytes = {(byte) 0xA2};
            String[] highArray = degreesCelsius.split("\\.");
            byte[] highTemperateStr = (highArray.length != 0 ? highArray[0] : degreesCelsius).getBytes("utf-8");

            byte[] pm25Bytes = {(byte) 0xA4};
            String[] pmArray = pm.split("\\.");
            byte[] pm25Str = (pmArray.length != 0 ? pmArray[0] : pm).getBytes("utf-8");

            byte[] weatherCode = new byte[]{(byte) WeatherCodeTools.getWeatherCode(weatherCondition)};
            byte[] weatherBytes = MyBleService.byteMerger(new byte[]{(byte) 0xA3}, weatherCode);

            // C 之间 0-120
            byte[] values = MyBleService.byteMerger(temperatureBytes, temperatureStr);
            byte[] highValues = MyBleService.byteMerger(highTemperateBytes, highTemperateStr);
            byte[] pmValues = MyBleService.byteMerger(pm25Bytes, pm25Str);
            values = MyBleService.byteMerger(values, highValues);
            values = MyBleService.byteMerger(values, pmValues);
            values = MyBleService.byteMerger(values, weatherBytes);
            values = Tools.makeSend(values);
            return values;
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * getHistoryData
     */

    public static byte[] getHistoryData() {
        // Shares the 0x05 lead byte with the history sync commands and carries no payload.
        byte[] values = new byte[]{0x05, 0x06};
        values = Tools.makeSend(values);
        return values;
    }

    /***
     * 设置目标步数
     */
    public static byte[] setSportTarget(int target) {
        // toHexString treats negative targets as unsigned, so -1 yields "ffffffff". An int never
        // exceeds eight hex digits, so addZero is never negative.
        String theInt = Integer.toHexString(target);
        int addZero = 8 - theInt.length();
        // Left-pads to exactly eight digits: 10000 gives "2710", addZero is 4, and the result is
        // "00002710".
        for (int i = 0; i < addZero; i++) {
            theInt = '0' + theInt;
        }
        byte[] toBytes = HexHandler.toBytes(theInt);
        // 4  1  0299913f
        byte[] values = new byte[]{0x01, 0x02, 0x00, toBytes[3], toBytes[2], toBytes[1], toBytes[0], 0x00, 0x00};
        values = Tools.makeSend(values);
        return values;
    }

    /**
     * @param type 01
     * @param mode 15
     */
    public static byte[] setSportType(int type, int mode) {
        // mode comes before type in the frame; each int is cast to byte, keeping only its low 8
        // bits.
        byte[] values = new byte[]{0x03, 0x0c, (byte) mode, (byte) type};
        values = Tools.makeSend(values);
        return values;
    }

    /**
     * @param type 01
     * @param mode 14
     */
    public static byte[] setCloseSportType(int type, int mode) {
        // The body is identical to setSportType, so whatever separates the two methods comes only
        // from the mode and type the caller passes.
        byte[] values = new byte[]{0x03, 0x0c, (byte) mode, (byte) type};
        values = Tools.makeSend(values);
        return values;
    }

    /**
     * 屏幕大小获取
     */
    public static byte[] getDeviceScreenSize() {

        // Shares the 0x02 lead byte with writeForGetFuncationList, differing only in the second
        // byte.
        byte[] values = new byte[]{0x02, 0x05};
        values = Tools.makeSend(values);
        return values;
    }

}
