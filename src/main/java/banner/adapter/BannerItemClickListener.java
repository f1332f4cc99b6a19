/*
 * Maps a clicked banner page's adapter position to an index in the adapter's data list and passes
 * that index to the adapter's item click listener. If no listener is set, the click does nothing.
 */
package banner.adapter;

import android.view.View;

import banner.util.BannerUtils;

import com.zhpan.bannerview.BannerViewPager;

public class BannerItemClickListener implements View.OnClickListener {
    public final BaseBannerAdapter adapter;
    public final int position;

    public BannerItemClickListener(BaseBannerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseBannerAdapter mAdapter = adapter;
        BannerViewPager.c listener = mAdapter.itemClickListener;
        if (listener != null) {
            // The index is worked out at click time from the current list size. For example,
            // position 7 over 3 items gives (7 + 3) % 3 = 1.
            int value = BannerUtils.getRealPosition(mAdapter.loop, position, mAdapter.dataList.size());
            listener.a(value);
        }
    }
}
