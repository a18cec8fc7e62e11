/*
 * Holds a fixed position and size, set once in the constructor and read only through getters;
 * nothing checks for negative or zero values.
 */
package com.bririrex.ad.model;

/**
 * 广告位置与大小，像素值
 */
public class AdBounds {

    private int x;
    private int y;
    private int width;
    private int height;

    public AdBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
