package com.jni.ecganaly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor ECG analysis library (com.jni.ecganaly, native code that no registry
 * serves). It gathers the raw 250 Hz samples of one measurement and analyses them when asked:
 * R peaks are found on the squared slope of the signal (baseline taken away), the heart rate is
 * that of the median R-R interval, the QRS type tells a normal, slow or fast rhythm (QRS_NONE
 * when fewer than five clean beats are found), and atrial fibrillation is suspected when the
 * R-R intervals are irregular (their root mean square of successive differences above 12 % of
 * the mean interval).
 */
public class AIData {
    public static final int QRS_NONE = 0;
    public static final int QRS_NORMAL = 1;
    public static final int QRS_SLOW = 5;
    public static final int QRS_FAST = 9;
    private static final int HZ = 250;
    private static AIData instance;
    private final List<Integer> samples = new ArrayList<>();

    public static synchronized AIData getInstance() {
        if (instance == null) {
            instance = new AIData();
        }
        return instance;
    }

    public synchronized void initAIData() {
        samples.clear();
    }

    public synchronized void parsonAIData(int sample) {
        samples.add(sample);
    }

    public synchronized AIDataBean getAIResult() {
        AIDataBean bean = new AIDataBean();
        int[] rr = intervals(peaks());
        if (rr.length < 4) {
            bean.qrstype = QRS_NONE;
            return bean;
        }
        int[] sorted = rr.clone();
        Arrays.sort(sorted);
        int heart = 60000 / sorted[sorted.length / 2];
        double mean = 0, successive = 0;
        for (int i = 0; i < rr.length; i++) {
            mean += rr[i];
            if (i > 0) {
                successive += (rr[i] - rr[i - 1]) * (double) (rr[i] - rr[i - 1]);
            }
        }
        mean /= rr.length;
        bean.heart = (short) heart;
        bean.is_atrial_fibrillation = Math.sqrt(successive / (rr.length - 1)) > 0.12 * mean;
        bean.qrstype = heart < 60 ? QRS_SLOW : heart > 100 ? QRS_FAST : QRS_NORMAL;
        return bean;
    }

    /** The sample positions of the R peaks. */
    private List<Integer> peaks() {
        int n = samples.size();
        List<Integer> peaks = new ArrayList<>();
        if (n < 2 * HZ) {
            return peaks;
        }
        // baseline: the mean of the last 0.6 s
        int win = HZ * 6 / 10;
        double[] x = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += samples.get(i);
            if (i >= win) {
                sum -= samples.get(i - win);
            }
            x[i] = samples.get(i) - sum / Math.min(i + 1, win);
        }
        // squared slope, summed over 150 ms
        int integ = HZ * 15 / 100;
        double[] energy = new double[n];
        double acc = 0;
        for (int i = 1; i < n; i++) {
            double d = x[i] - x[i - 1];
            acc += d * d;
            if (i > integ) {
                double old = x[i - integ] - x[i - integ - 1];
                acc -= old * old;
            }
            energy[i] = acc;
        }
        double[] sorted = energy.clone();
        Arrays.sort(sorted);
        double threshold = 0.3 * sorted[(int) (n * 0.99)];
        int refractory = HZ / 4;
        int i = 0;
        while (i < n) {
            if (energy[i] <= threshold) {
                i++;
                continue;
            }
            // the R peak is the largest deflection in the region above the threshold
            int from = Math.max(0, i - integ), best = from;
            while (i < n && energy[i] > threshold) {
                i++;
            }
            for (int j = from; j < i; j++) {
                if (Math.abs(x[j]) > Math.abs(x[best])) {
                    best = j;
                }
            }
            if (peaks.isEmpty() || best - peaks.get(peaks.size() - 1) > refractory) {
                peaks.add(best);
            }
        }
        return peaks;
    }

    /** The R-R intervals in ms that a heart can have (300..2000 ms). */
    private static int[] intervals(List<Integer> peaks) {
        List<Integer> rr = new ArrayList<>();
        for (int i = 1; i < peaks.size(); i++) {
            int ms = (peaks.get(i) - peaks.get(i - 1)) * 1000 / HZ;
            if (ms >= 300 && ms <= 2000) {
                rr.add(ms);
            }
        }
        int[] out = new int[rr.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rr.get(i);
        }
        return out;
    }
}
