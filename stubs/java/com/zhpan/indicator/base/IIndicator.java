// Stand-in for zhpan viewpagerindicator's IIndicator: written from this app's callers and the banner stand-in.
package com.zhpan.indicator.base;

/**
 * A page indicator as the banner drives it. Positions are real data positions.
 */
public interface IIndicator {
    void setPageSize(int pageSize);

    void setSliderColor(int normalColor, int checkedColor);

    void setSliderRadius(int normalRadius, int checkedRadius);

    void setSliderGap(int gap);

    void setIndicatorStyle(int style);

    void setSlideMode(int slideMode);

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
