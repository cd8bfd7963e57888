/*
 * Builds a shape-preserving piecewise cubic through sorted sample points and evaluates it at query
 * positions. pchip takes interval widths and secant slopes, derives a slope at every sample
 * (weighted harmonic means inside, exteriorSlope at both ends), turns each interval into four
 * polynomial coefficients, then finds each query's interval by binary search and evaluates by
 * Horner's rule.
 */
package com.zalderia.health.view.chart;

public class CurveUtils {
	
	// Shape-preserving slope estimate at an end point of the data.
	public static double exteriorSlope(double a, double slope, double h1, double h2) {
		// With h1 = h2 = 1, a = 2 and slope = -1 this gives (6 + 1) / 2 = 3.5, which is kept
		// because its sign matches a and 3.5 does not exceed 3a = 6.
		double b = ((2 * h1 + h2) * a - h1 * slope) / (h1 + h2);
		double i;
		if (a < 0) {
			i = -1;
		} else if (a > 0) {
			i = 1;
		} else if (a == 0) {
			i = 0;
		} else {
			i = a;
		}
		double j;
		if (b < 0) {
			j = -1;
		} else if (b > 0) {
			j = 1;
		} else if (b == 0) {
			j = 0;
		} else {
			j = b;
		}
		if (j != i) {
			return 0;
		} else {
			double k;
			if (slope < 0) {
				k = -1;
			} else if (slope > 0) {
				k = 1;
			} else if (slope == 0) {
				k = 0;
			} else {
				k = slope;
			}
			if (i != k) {
				double c = Math.abs(b);
				double d = Math.abs(3 * a);
				return c > d ? 3 * a : b;
			} else {
				return b;
			}
		}
	}
	
	// Piecewise cubic Hermite interpolation of the n points (xi, yi), evaluated at the m points in d.
	public static double[] pchip(double[] xi, double[] yi, int n, double[] d, int m) {
		double[] xk = new double[n - 1];
		double[] yk = new double[n];
		double[] dk = new double[n - 1];
		// Four blocks of n - 1 entries: cubic, quadratic, slope and value coefficients of each
		// interval.
		double[] ck = new double[n - 1 + 3 * (n - 1)];
		double[] value = new double[m];
		for (int i = 0; i < n - 1; i++) {
			dk[i] = xi[i + 1] - xi[i];
			xk[i] = (yi[i + 1] - yi[i]) / dk[i];
		}
		// Both formulas equal 1 / (w1 / next + w2 / this); equal widths with secants 1 and 3 give
		// 1.5. Mixed signs or a zero secant leave 0, which flattens local extremes.
		for (int i = 0; i < n - 2; i++) {
			double hs = dk[i] + dk[i + 1];
			double w1 = (dk[i] + hs) / (3 * hs);
			double w2 = (dk[i + 1] + hs) / (3 * hs);
			double q = 0;
			if (xk[i] < 0) {
				if (xk[i + 1] <= xk[i]) {
					q = xk[i] / (w1 * (xk[i] / xk[i + 1]) + w2);
				} else if (xk[i + 1] < 0) {
					q = xk[i + 1] / (w1 + w2 * (xk[i + 1] / xk[i]));
				}
			} else if (xk[i] > 0) {
				if (xk[i + 1] >= xk[i]) {
					q = xk[i] / (w1 * (xk[i] / xk[i + 1]) + w2);
				} else if (xk[i + 1] > 0) {
					q = xk[i + 1] / (w1 + w2 * (xk[i + 1] / xk[i]));
				}
			}
			yk[i + 1] = q;
		}
		yk[0] = exteriorSlope(xk[0], xk[1], dk[0], dk[1]);
		// Needs n of at least 3, since each end also reads its neighbouring interval.
		yk[n - 1] = exteriorSlope(xk[n - 2], xk[n - 3], dk[n - 2], dk[n - 3]);
		for (int i = 0; i < n - 1; i++) {
			double t = (xk[i] - yk[i]) / dk[i];
			double s = (yk[i + 1] - xk[i]) / dk[i];
			ck[i] = (s - t) / dk[i];
			ck[i + n - 1] = 2 * t - s;
			ck[2 * (n - 1) + i] = yk[i];
			ck[i + 3 * (n - 1)] = yi[i];
		}
		for (int j = 0; j < m; j++) {
			int k = n;
			int index = 0;
			// binary search for the interval containing d[j]
			while (k > index + 2) {
				int center = (k + index + 1) >> 1;
				if (d[j] >= xi[center - 1]) {
					index = center - 1;
				} else {
					k = center;
				}
			}
			double z = d[j] - xi[index];
			double val = ck[index];
			for (int i = 0; i < 3; i++) {
				val = val * z + ck[(i + 1) * (n - 1) + index];
			}
			value[j] = val;
		}
		return value;
	}
}
