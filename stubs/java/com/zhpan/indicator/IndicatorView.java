// Stand-in for zhpan viewpagerindicator's IndicatorView: written from this app's callers and the banner stand-in.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zhpan.indicator.base.IIndicator;

/**
 * One slider per page in the normal colour, and the checked slider over the current page.
 */
public class IndicatorView extends View implements IIndicator {
    /** Circles; any other style draws dashes (rounded bars half as high as wide). */
    public static final int STYLE_CIRCLE = 0;
    /** The checked slider jumps on selection; any other mode slides it with the scroll. */
    public static final int SLIDE_MODE_NORMAL = 0;
    /**
     * The library also has worm, scale and colour modes, each drawn its own way; this stub draws
     * any mode other than normal as this smooth slide.
     */
    public static final int SLIDE_MODE_SMOOTH = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPageSize;
    private int mCurrent;
    private float mOffset;
    private int mNormalColor = 0x88FFFFFF;
    private int mCheckedColor = 0xFFFFFFFF;
    private int mNormalRadius;
    private int mCheckedRadius;
    private int mGap;
    private int mStyle = STYLE_CIRCLE;
    private int mSlideMode = SLIDE_MODE_NORMAL;

    public IndicatorView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mNormalRadius = mCheckedRadius = Math.round(4 * density);
        mGap = Math.round(8 * density);
    }

    @Override
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
        mCurrent = 0;
        mOffset = 0f;
        requestLayout();
        invalidate();
    }

    @Override
    public void setSliderColor(int normalColor, int checkedColor) {
        mNormalColor = normalColor;
        mCheckedColor = checkedColor;
        invalidate();
    }

    @Override
    public void setSliderRadius(int normalRadius, int checkedRadius) {
        mNormalRadius = normalRadius;
        mCheckedRadius = checkedRadius;
        requestLayout();
        invalidate();
    }

    @Override
    public void setSliderGap(int gap) {
        mGap = gap;
        requestLayout();
        invalidate();
    }

    @Override
    public void setIndicatorStyle(int style) {
        mStyle = style;
        requestLayout();
        invalidate();
    }

    @Override
    public void setSlideMode(int slideMode) {
        mSlideMode = slideMode;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (mSlideMode == SLIDE_MODE_NORMAL) {
            mCurrent = position;
            mOffset = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mSlideMode != SLIDE_MODE_NORMAL) {
            // The last page slides on to the first, so its slider stays put.
            mCurrent = position;
            mOffset = position < mPageSize - 1 ? positionOffset : 0f;
            invalidate();
        }
    }

    private int slotWidth() {
        return 2 * Math.max(mNormalRadius, mCheckedRadius);
    }

    private int sliderHeight() {
        return mStyle == STYLE_CIRCLE ? slotWidth() : slotWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mPageSize * slotWidth() + Math.max(0, mPageSize - 1) * mGap;
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                sliderHeight() + getPaddingTop() + getPaddingBottom());
    }

    private void drawSlider(Canvas canvas, float centerX, int radius, int color) {
        float centerY = getPaddingTop() + sliderHeight() / 2f;
        mPaint.setColor(color);
        if (mStyle == STYLE_CIRCLE) {
            canvas.drawCircle(centerX, centerY, radius, mPaint);
        } else {
            float half = sliderHeight() / 2f;
            mRect.set(centerX - radius, centerY - half, centerX + radius, centerY + half);
            canvas.drawRoundRect(mRect, half, half, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageSize <= 0) {
            return;
        }
        int step = slotWidth() + mGap;
        float first = getPaddingLeft() + slotWidth() / 2f;
        for (int i = 0; i < mPageSize; i++) {
            drawSlider(canvas, first + i * step, mNormalRadius, mNormalColor);
        }
        drawSlider(canvas, first + (mCurrent + mOffset) * step, mCheckedRadius, mCheckedColor);
    }
}
