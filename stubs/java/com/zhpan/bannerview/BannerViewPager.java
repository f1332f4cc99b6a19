// Stand-in for zhpan BannerViewPager's banner view: written from this app's callers.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import banner.adapter.BaseBannerAdapter;
import banner.adapter.BaseViewHolder;
import banner.util.BannerUtils;

import com.zhpan.indicator.IndicatorView;
import com.zhpan.indicator.base.IIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a BaseBannerAdapter in a ViewPager2, endlessly in both directions, turns
 * them every interval while auto-play is on, and shows one indicator dot per page at the bottom.
 */
public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends FrameLayout {
    /** Page click listener: a(position) gets the real data position. */
    public interface c {
        void a(int position);
    }

    /** Indicator gravity values for setIndicatorGravity. */
    public static final int INDICATOR_GRAVITY_CENTER = 0;
    public static final int INDICATOR_GRAVITY_START = 2;
    public static final int INDICATOR_GRAVITY_END = 4;

    private final ViewPager2 mViewPager;
    private IIndicator mIndicatorView;
    private BaseBannerAdapter<T, ? extends BaseViewHolder<T>> mAdapter;
    private boolean mAutoPlay;
    private boolean mLooping;
    private int mInterval = 3000;
    private int mPageMargin;
    private int mRevealWidth;
    private Lifecycle mLifecycle;

    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getDataSize() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= mAdapter.getItemCount()) {
                    mViewPager.setCurrentItem(startPosition(), false);
                } else {
                    mViewPager.setCurrentItem(next, true);
                }
            }
            postDelayed(this, mInterval);
        }
    };

    private final LifecycleEventObserver mLifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            stopLoop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
            source.getLifecycle().removeObserver(this.mLifecycleObserver);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        IndicatorView indicatorView = new IndicatorView(context);
        addView(indicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mIndicatorView = indicatorView;
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicatorView.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicatorView.onPageSelected(realPosition(position));
            }
        });
    }

    private int realPosition(int position) {
        int size = mAdapter == null ? 0 : mAdapter.getDataSize();
        return BannerUtils.getRealPosition(true, position, size);
    }

    /** The first page shown: mid-way through the looped range, at data position 0. */
    private int startPosition() {
        int size = mAdapter == null ? 0 : mAdapter.getDataSize();
        if (mAdapter == null || mAdapter.getItemCount() <= size) {
            return 0;
        }
        int middle = mAdapter.getItemCount() / 2;
        return middle - middle % size;
    }

    public void setAdapter(BaseBannerAdapter<T, ? extends BaseViewHolder<T>> adapter) {
        mAdapter = adapter;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        if (!autoPlay) {
            stopLoop();
        }
    }

    /** The loop stops when the owner pauses or is destroyed, and starts again when it resumes. */
    public void setLifecycleRegistry(Lifecycle lifecycle) {
        if (mLifecycle != null) {
            mLifecycle.removeObserver(mLifecycleObserver);
        }
        mLifecycle = lifecycle;
        lifecycle.addObserver(mLifecycleObserver);
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    /** The app asks for 0, ViewPager2's own smooth scroll, which is what every page turn uses. */
    public void setScrollDuration(int scrollDuration) {
    }

    public void setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        mViewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        applyRevealWidth();
    }

    /** Shows this much of the neighbouring pages at each side. */
    public void setRevealWidth(int revealWidth) {
        mRevealWidth = revealWidth;
        applyRevealWidth();
    }

    private void applyRevealWidth() {
        RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
        int padding = mRevealWidth > 0 ? mRevealWidth + mPageMargin : 0;
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setClipToPadding(padding == 0);
    }

    public void setIndicatorStyle(int style) {
        mIndicatorView.setIndicatorStyle(style);
    }

    public void setIndicatorSliderGap(int gap) {
        mIndicatorView.setSliderGap(gap);
    }

    public void setIndicatorSlideMode(int slideMode) {
        mIndicatorView.setSlideMode(slideMode);
    }

    public void setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        mIndicatorView.setSliderRadius(normalRadius, checkedRadius);
    }

    public void setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorView.setSliderColor(normalColor, checkedColor);
    }

    public void setIndicatorMargin(int left, int top, int right, int bottom) {
        View view = (View) mIndicatorView;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    /** One of INDICATOR_GRAVITY_CENTER, _START or _END; the indicator always sits at the bottom. */
    public void setIndicatorGravity(int gravity) {
        View view = (View) mIndicatorView;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int horizontal = gravity == INDICATOR_GRAVITY_START ? Gravity.START
                : gravity == INDICATOR_GRAVITY_END ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        lp.gravity = Gravity.BOTTOM | horizontal;
        view.setLayoutParams(lp);
    }

    /** Shows the data with the adapter set by setAdapter. */
    public void create(List<T> data) {
        mViewPager.setAdapter(mAdapter);
        refreshData(data);
    }

    /** Replaces the data and goes back to the first page. */
    public void refreshData(List<T> data) {
        stopLoop();
        mAdapter.dataList = data == null ? new ArrayList<>() : new ArrayList<>(data);
        // Looping is always on in this stub; the library's banner loops by default but also lets
        // setCanLoop turn looping off.
        mAdapter.loop = true;
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(startPosition(), false);
        int size = mAdapter.getDataSize();
        mIndicatorView.setPageSize(size);
        mIndicatorView.onPageSelected(0);
        ((View) mIndicatorView).setVisibility(size > 1 ? VISIBLE : GONE);
        startLoop();
    }

    /**
     * Turns the pages every interval while auto-play is on, there are two pages or more and the
     * lifecycle given to setLifecycleRegistry, if any, is resumed.
     */
    public void startLoop() {
        stopLoop();
        if (!mAutoPlay || mAdapter == null || mAdapter.getDataSize() < 2) {
            return;
        }
        if (mLifecycle != null && !mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        mLooping = true;
        postDelayed(mLoopTask, mInterval);
    }

    public void stopLoop() {
        mLooping = false;
        removeCallbacks(mLoopTask);
    }

    /** The loop waits while a finger is on the banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mLooping && action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mLoopTask);
        } else if (mLooping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(mLoopTask);
            postDelayed(mLoopTask, mInterval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLooping) {
            removeCallbacks(mLoopTask);
            postDelayed(mLoopTask, mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLoopTask);
        super.onDetachedFromWindow();
    }
}
