/*
 * Plain data holder pairing a center coordinate array with a radius.
 */
package com.telvovex.posonline.kashangke.custom.spinnerloading;

public class Circle {
    public float[] center;
    public float radius;
}
