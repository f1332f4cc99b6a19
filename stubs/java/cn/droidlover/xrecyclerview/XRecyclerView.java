// Stand-in for XRecyclerView (cn.droidlover.xrecyclerview): written from this app's callers, under the member names they call.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that counts pages and asks its listener m for the next page when the list is
 * scrolled to its end. Page loads are reported back through g(current, total).
 */
public class XRecyclerView extends RecyclerView {
    /** onRefresh() reloads from the first page; a(page) loads the given page. */
    public interface e {
        void onRefresh();

        void a(int page);
    }

    public e m;

    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    private boolean mLoadMoreEnabled;
    private boolean mLoading;
    private LoadMoreFooter mFooter;

    public XRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public XRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    /** Lays the items out in one vertical list. */
    public void j(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /** Draws a line of the given colour and thickness (resource ids) between the items. */
    public void d(int colorRes, int dimenRes) {
        addItemDecoration(new Divider(getContext().getColor(colorRes),
                getResources().getDimensionPixelSize(dimenRes)));
    }

    /** Turns load-more on or off; it is off until this is called with true. */
    public void b(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    /** Shows a line under the last item while a page loads and once the last page is in. */
    public void i() {
        if (mFooter == null) {
            mFooter = new LoadMoreFooter();
            addItemDecoration(mFooter);
        }
    }

    /** Reports that page current of total is shown; a further page is asked for while current < total. */
    public void g(int current, int total) {
        mCurrentPage = current;
        mTotalPage = total;
        mLoading = false;
        footerChanged();
    }

    /** Goes back to the first page and asks the listener to reload it. */
    public void f() {
        mCurrentPage = 1;
        mLoading = false;
        footerChanged();
        if (m != null) {
            m.onRefresh();
        }
    }

    /** Ends a pending page load without loading anything; the page counts stay. */
    public void e() {
        mLoading = false;
        footerChanged();
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || m == null || mLoading || mCurrentPage >= mTotalPage || canScrollVertically(1)) {
            return;
        }
        mLoading = true;
        footerChanged();
        m.a(mCurrentPage + 1);
    }

    private void footerChanged() {
        if (mFooter != null) {
            post(this::invalidateItemDecorations);
        }
    }

    private String footerText() {
        if (mLoading) {
            return "正在加载...";
        }
        return mLoadMoreEnabled && m != null && mCurrentPage >= mTotalPage ? "没有更多了" : null;
    }

    private static boolean isLast(View view, RecyclerView parent, State state) {
        int position = parent.getChildAdapterPosition(view);
        return position != NO_POSITION && position == state.getItemCount() - 1;
    }

    private static final class Divider extends ItemDecoration {
        private final Paint mPaint = new Paint();
        private final int mSize;

        Divider(int color, int size) {
            mPaint.setColor(color);
            mSize = size;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : mSize);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isLast(child, parent, state)) {
                    continue;
                }
                int top = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + mSize, mPaint);
            }
        }
    }

    private final class LoadMoreFooter extends ItemDecoration {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mHeight;

        LoadMoreFooter() {
            float density = getResources().getDisplayMetrics().density;
            mHeight = Math.round(40 * density);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
            mPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            if (footerText() != null && isLast(view, parent, state)) {
                outRect.bottom += mHeight;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            String text = footerText();
            if (text == null) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isLast(child, parent, state)) {
                    float y = child.getBottom() + child.getTranslationY() + mHeight / 2f
                            - (mPaint.descent() + mPaint.ascent()) / 2f;
                    c.drawText(text, parent.getWidth() / 2f, y, mPaint);
                }
            }
        }
    }
}
