/*
 * Three arrays are fixed at construction. The shorter constructors pass null for x, or for both x
 * and y, so callers must expect null there. The getters return the stored arrays themselves, not
 * copies.
 */
package com.pelnotra.tooladapter.jmbridge.util;

/**
 * The t, x and y series of a simulation result.
 */
public class SimStruct {

    private final double[] t;
    private final double[] x;
    private final double[] y;

    public SimStruct(double[] t) {
        this(t, null, null);
    }

    public SimStruct(double[] t, double[] x) {
        this(t, x, null);
    }

    public SimStruct(double[] t, double[] x, double[] y) {
        this.t = t;
        this.x = x;
        this.y = y;
    }

    public double[] getT() {
        return t;
    }

    public double[] getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }
}
