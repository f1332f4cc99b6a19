/*
 * Base RecyclerView adapter for banner pages. Subclasses supply the layout, the holder and the
 * binding, while this class turns each adapter position into a data index. With looping on and
 * more than one item it reports 500 positions and wraps each one back onto the list.
 */
package banner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import banner.util.BannerUtils;

import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter {
    public List<T> dataList = new ArrayList<>();
    public BannerViewPager.c itemClickListener;
    public boolean loop;

    public int getDataSize() {
        return dataList.size();
    }

    @Override
    public final int getItemCount() {
        // With loop on and 3 items this gives 500 positions. With loop off or a single item it
        // gives the list size, and an empty list gives 0.
        return loop && dataList.size() > 1 ? 500 : dataList.size();
    }

    @Override
    public final int getItemViewType(int position) {
        int value = BannerUtils.getRealPosition(loop, position, dataList.size());
        // Every position reports view type 0, so getLayoutId is always asked for type 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VH baseViewHolder = (VH) holder;
        int value = BannerUtils.getRealPosition(loop, position, dataList.size());
        // Each bind sets a new listener carrying the raw adapter position, replacing the one from
        // the holder's previous position.
        baseViewHolder.itemView.setOnClickListener(new BannerItemClickListener(this, position));
        // Position 499 over 3 items binds item (499 + 3) % 3 = 1.
        bindData(baseViewHolder, dataList.get(value), value, dataList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createHolder(parent, view, viewType);
    }

    public abstract VH createHolder(@NonNull ViewGroup parent, View itemView, int viewType);

    public abstract void bindData(VH holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);
}
