/*
 * new_native_lib: the native methods of com.zalderia.health.HealthApplication.
 *
 * crc16JNI      CRC-16/MODBUS (polynomial 0x8005 reflected as 0xA001, initial value 0xFFFF,
 *               no final xor) over the whole array.
 * initHeart     resets the ECG processing for a sample rate in Hz.
 * makeValue     takes one raw ECG sample and returns it filtered (baseline removed, smoothed).
 * getRri        the R-R interval in ms of a beat found by the last makeValue, else 0.
 * getHrv        HRV (SDNN of the last R-R intervals) in ms, 0 while fewer than 5 beats are known.
 *
 * R peaks are found in the way of Pan and Tompkins: the slope of the filtered signal is squared,
 * integrated over a 150 ms window and compared with a threshold that follows the signal and
 * noise peaks. Each beat is reported to HeartLineNDKCallback.hrv_evt_handle with event 3, and
 * each new HRV value with event 4.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAX_WIN 512
#define RR_KEEP 30

static int fs = 250;
static int base_len, smooth_len, integ_len, refractory;
static long base_sum, smooth_sum, integ_sum;
static int base_buf[MAX_WIN], smooth_buf[MAX_WIN], integ_buf[MAX_WIN];
static long sample_no;
static int prev_filtered;
static double spk, npk;
static int peak_val, rising;
static long r_val, r_pos;
static long last_beat;
static float last_rri, hrv;
static int rr_list[RR_KEEP], rr_count;

JNIEXPORT jint JNICALL
Java_com_zalderia_health_HealthApplication_crc16JNI(JNIEnv *env, jobject thiz, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned int crc = 0xFFFF;
    for (jsize i = 0; i < len; i++) {
        crc ^= (unsigned char) bytes[i];
        for (int b = 0; b < 8; b++) {
            crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return (jint) crc;
}

static int window(int ms) {
    int n = fs * ms / 1000;
    if (n < 1) n = 1;
    if (n > MAX_WIN) n = MAX_WIN;
    return n;
}

JNIEXPORT jint JNICALL
Java_com_zalderia_health_HealthApplication_initHeart(JNIEnv *env, jobject thiz, jint f, jboolean isD) {
    fs = f > 0 ? f : 250;
    base_len = window(600);
    smooth_len = window(20);
    integ_len = window(150);
    refractory = window(250);
    base_sum = smooth_sum = integ_sum = 0;
    memset(base_buf, 0, sizeof(base_buf));
    memset(smooth_buf, 0, sizeof(smooth_buf));
    memset(integ_buf, 0, sizeof(integ_buf));
    sample_no = 0;
    prev_filtered = 0;
    spk = npk = 0;
    peak_val = rising = 0;
    r_val = r_pos = 0;
    last_beat = -1;
    last_rri = 0;
    hrv = 0;
    rr_count = 0;
    return fs;
}

static void report(JNIEnv *env, int eid, float value) {
    jclass cls = (*env)->FindClass(env, "com/zalderia/health/one/HeartLineNDKCallback");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jmethodID handle = (*env)->GetMethodID(env, cls, "hrv_evt_handle", "(IF)V");
    if (init != NULL && handle != NULL) {
        jobject callback = (*env)->NewObject(env, cls, init);
        if (callback != NULL) {
            (*env)->CallVoidMethod(env, callback, handle, (jint) eid, (jfloat) value);
            (*env)->DeleteLocalRef(env, callback);
        }
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
}

static void beat(JNIEnv *env, long pos) {
    report(env, 3, 0);
    if (last_beat >= 0) {
        int rr = (int) ((pos - last_beat) * 1000 / fs);
        if (rr >= 250 && rr <= 2000) {
            last_rri = rr;
            if (rr_count == RR_KEEP) {
                memmove(rr_list, rr_list + 1, (RR_KEEP - 1) * sizeof(int));
                rr_count--;
            }
            rr_list[rr_count++] = rr;
            if (rr_count >= 5) {
                double mean = 0, var = 0;
                for (int i = 0; i < rr_count; i++) mean += rr_list[i];
                mean /= rr_count;
                for (int i = 0; i < rr_count; i++) var += (rr_list[i] - mean) * (rr_list[i] - mean);
                hrv = (float) sqrt(var / (rr_count - 1));
                report(env, 4, hrv);
            }
        }
    }
    last_beat = pos;
}

JNIEXPORT jint JNICALL
Java_com_zalderia_health_HealthApplication_makeValue(JNIEnv *env, jobject thiz, jint v) {
    if (base_len == 0) Java_com_zalderia_health_HealthApplication_initHeart(env, thiz, fs, JNI_FALSE);
    int slot;
    last_rri = 0;

    /* baseline: mean of the last 600 ms, taken away */
    slot = sample_no % base_len;
    base_sum += v - base_buf[slot];
    base_buf[slot] = v;
    int n = sample_no + 1 < base_len ? (int) sample_no + 1 : base_len;
    int hp = v - (int) (base_sum / n);

    /* smoothing: mean of the last 20 ms */
    slot = sample_no % smooth_len;
    smooth_sum += hp - smooth_buf[slot];
    smooth_buf[slot] = hp;
    int filtered = (int) (smooth_sum / smooth_len);

    /* squared slope, integrated over 150 ms */
    long d = filtered - prev_filtered;
    prev_filtered = filtered;
    int sq = (int) (d * d > 0x3FFFFFFF ? 0x3FFFFFFF : d * d);
    slot = sample_no % integ_len;
    integ_sum += sq - integ_buf[slot];
    integ_buf[slot] = sq;
    int energy = (int) (integ_sum / integ_len);

    /* peaks of the integrated signal against an adaptive threshold; the R peak is the
       largest filtered value while the energy rises */
    double threshold = npk + 0.25 * (spk - npk);
    if (labs(filtered) > r_val) {
        r_val = labs(filtered);
        r_pos = sample_no;
    }
    if (energy > peak_val) {
        peak_val = energy;
        rising = 1;
    } else if (rising && energy < peak_val / 2) {
        rising = 0;
        if (sample_no < 2L * fs) {
            /* learning phase: the first two seconds set the signal level */
            if (peak_val > spk) spk = peak_val;
        } else if (peak_val > threshold && (last_beat < 0 || r_pos - last_beat > refractory)) {
            spk = 0.125 * peak_val + 0.875 * spk;
            beat(env, r_pos);
        } else {
            npk = 0.125 * peak_val + 0.875 * npk;
        }
        peak_val = energy;
        r_val = 0;
    }
    sample_no++;
    return filtered;
}

JNIEXPORT jfloat JNICALL
Java_com_zalderia_health_HealthApplication_getRri(JNIEnv *env, jobject thiz) {
    return last_rri;
}

JNIEXPORT jfloat JNICALL
Java_com_zalderia_health_HealthApplication_getHrv(JNIEnv *env, jobject thiz) {
    return hrv;
}
