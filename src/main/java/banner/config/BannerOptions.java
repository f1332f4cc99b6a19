/*
 * Mutable holder for banner and indicator settings. The constructor sets defaults and callers
 * change the public fields directly. Fields it leaves alone keep Java defaults, so padding stays
 * null and autoPlay stays false until set.
 */
package banner.config;

import banner.util.BannerUtils;
import app.banner.indicator.option.IndicatorOptions;

public class BannerOptions {
    public int startX;
    public int startY;
    public int currentPosition;

    public boolean autoPlay;

    public boolean showIndicator;

    public int indicatorStyle;

    public float scaleFactor;

    public int indicatorMode;
    public int indicatorGap;
    public int indicatorRadius;

    public IndicatorOptions indicatorOptions;

    public int pageMargin;

    public int pageWidth;
    public int bannerWidth;

    public int cornerRadius;

    public Padding padding;

    /**
     * Writes into the IndicatorOptions built in the constructor, and fails if that field has been
     * set to null.
     */
    public void setIndicatorSize(int cWidth, int cHeight) {
        indicatorOptions.width = cWidth;
        indicatorOptions.height = cHeight;
    }

    public static class Padding {
        public int left;
        public int right;
        public int top;
        public int bottom;

        /**
         * Arguments come in left, top, right, bottom order, which differs from the field order.
         */
        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    public BannerOptions() {
        startX = -1000;
        startY = -1000;
        currentPosition = -1;

        showIndicator = false;
        indicatorStyle = 0;
        scaleFactor = 0.85f;

        indicatorMode = 0;

        cornerRadius = 0;

        indicatorOptions = new IndicatorOptions();

        // Converted to pixels once, using the system display density at construction time. At
        // density 2.0 this is 20 * 2.0 + 0.5 = 40.5, truncated to 40.
        pageMargin = BannerUtils.dp2px(20);
    }
}
