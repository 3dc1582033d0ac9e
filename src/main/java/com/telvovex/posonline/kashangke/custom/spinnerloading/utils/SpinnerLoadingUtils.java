/*
 * Small 2D vector helpers for polar-to-Cartesian conversion, point distance and vector length,
 * each computed in double and narrowed to float.
 */
package com.telvovex.posonline.kashangke.custom.spinnerloading.utils;

public class SpinnerLoadingUtils {

    /**
     * The angle is in radians; for example, radian 0 and r 5 give {5, 0}.
     */
    public static float[] getVector(float radian, float r) {
        float[] v = new float[2];
        v[0] = (float)(r * Math.cos(radian));
        v[1] = (float)(r * Math.sin(radian));
        return v;
    }

    public static float getDistance(float[] v1, float[] v2) {
        float dx = v1[0] - v2[0];
        float dy = v1[1] - v2[1];
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static float getLength(float[] v) {
        return (float)Math.sqrt(v[0] * v[0] + v[1] * v[1]);
    }
}
