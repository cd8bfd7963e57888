package com.zalderia.health.aidiagnosis;

/**
 * One ECG measurement with its AI result, as uploaded to UPHEARTLINE. data holds the samples as
 * a JSON list.
 */
public class AIDiagnosisResultBean {
    public String userId;
    public long time;
    public int hrHz;
    public int hhhh;
    public int maxb;
    public int minb;
    public String data;
    public int age;
    public int sex;
    /**
     * Created with the bean, so medicalResult is never null on a new one.
     */
    public MedicalResult medicalResult = new MedicalResult();

    public static class MedicalResult {
        /**
         * 1 atrial fibrillation, 0 none
         */
        public int afflag;
        public int qrstype;
    }
}
