/*
 * Banner dimensions; any width or height that is not positive reads back as the default of 360 by
 * 54.
 */
package com.bririrex.ad.model;

public class BannerSize {
    private int width;
    private int height;

    public BannerSize() {
    }

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        // A height of 0 or below, including the unset default, reads as 54.
        return height > 0 ? height : 54;
    }

    public int getWidth() {
        // A width of 0 or below reads as 360.
        return width > 0 ? width : 360;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
