// Stand-in for MagicIndicator's commonnavigator.indicators.LinePagerIndicator: written from this app's callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A line along the bottom, lineWidth long and centred under the current title, that slides with
 * the pager's scrolling.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is lineWidth long, centred under the title: the only mode the app uses. */
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private int mMode;
    private float mLineWidth;
    private float mLineHeight;
    private float mRoundRadius;
    private List<PositionData> mPositionDataList = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        updateLine();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        updateLine();
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    /** The app gives one colour, used for every page. */
    public void setColors(Integer... colors) {
        // Only the first colour is kept, and an empty call throws. MagicIndicator's indicator
        // keeps every colour, blends between them page by page, and accepts an empty list.
        mPaint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = new ArrayList<>(dataList);
        updateLine();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        updateLine();
    }

    /**
     * The mode is ignored: the fixed-width, centred line always moves linearly with the offset.
     * The library also has edge-matching and content-wrapping modes, and start and end
     * interpolators for the line's ends.
     */
    private void updateLine() {
        if (!mPositionDataList.isEmpty()) {
            int last = mPositionDataList.size() - 1;
            PositionData current = mPositionDataList.get(Math.max(0, Math.min(mPosition, last)));
            PositionData next = mPositionDataList.get(Math.max(0, Math.min(mPosition + 1, last)));
            float from = (current.mLeft + current.mRight) / 2f, to = (next.mLeft + next.mRight) / 2f;
            float center = from + (to - from) * mPositionOffset;
            mLineRect.left = center - mLineWidth / 2f;
            mLineRect.right = center + mLineWidth / 2f;
            mLineRect.bottom = getHeight();
            mLineRect.top = getHeight() - mLineHeight;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLine();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mPositionDataList.isEmpty()) {
            canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
        }
    }
}
