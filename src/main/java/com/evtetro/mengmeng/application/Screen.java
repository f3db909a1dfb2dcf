/*
 * Plain holder of the display's pixel size and density. Every field is 0 until its setter runs,
 * and DensityUtil.dip2px multiplies by getScreenDensity.
 */
package com.evtetro.mengmeng.application;

/**
 * 屏幕属性信息
 */
public class Screen {

    private int screenWidth;
    private int screenHeight;
    /**
     * The dp-to-px factor read by DensityUtil.dip2px.
     */
    private float screenDensity;
    private int screenDensityDpi;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    public void setScreenDensityDpi(int screenDensityDpi) {
        this.screenDensityDpi = screenDensityDpi;
    }
}
