package app.banner.indicator.option;

/**
 * Size of one banner indicator slider, in pixels.
 */
public class IndicatorOptions {
    public int width;
    public int height;
}
