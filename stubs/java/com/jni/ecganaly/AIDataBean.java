package com.jni.ecganaly;

import java.io.Serializable;

/**
 * Stand-in for the vendor ECG analysis library's result (com.jni.ecganaly, not served): the heart
 * rate, the QRS type (AIData.QRS_*) and whether atrial fibrillation is suspected.
 */
public class AIDataBean implements Serializable {
    public short heart;
    public boolean is_atrial_fibrillation;
    public int qrstype;
}
