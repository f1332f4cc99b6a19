package app.main.core.ui.install;

import com.jaldevex.install.ui.install.GameSearchActivity;

import cn.droidlover.xrecyclerview.XRecyclerView;

/**
 * Paging of the search results: refresh searches the keyword again from page 1, and load-more
 * fetches the next page.
 */
public class SearchLoadMoreListener implements XRecyclerView.e {
    private final GameSearchActivity activity;

    public SearchLoadMoreListener(GameSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadPage(1, activity.keyword, 3);
    }

    @Override
    public void a(int page) {
        activity.loadPage(page, activity.keyword, 2);
    }
}
