/*
 * Switches the rank detail between its two tabs. Type 0 highlights the month label and shows pager
 * page 0, type 1 highlights the all label and shows page 1, and other types throw a
 * NullPointerException. Highlighting swaps two color resources between the labels and sets the
 * chosen label bold.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.home.rank.RankDetailTabFragment;

import com.jaldevex.install.widget.InterceptTouchViewPager;
import com.suixininstall.tool.R;

public final class TabClickListener
    implements View.OnClickListener {
  public final int type;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if (type != 1)
        throw null;
      Context context = ((RankDetailTabFragment)this.target).getContext();
      // Styling is skipped when the fragment has no context. The page switch below still runs, and
      // requireView throws if the view is gone.
      if(context != null) {
        TextView textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_month);
        Resources resources = context.getResources();
        // The colors are swapped relative to type 0, so the bold label always gets the same color
        // resource and the normal label gets the other.
        textView.setTextColor(resources.getColor(2131034195));
        textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_month);
        // Style 0 is Typeface.NORMAL, and style 1, used for the other label, is Typeface.BOLD.
        textView.setTypeface(Typeface.defaultFromStyle(0));
        textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_all);
        resources = context.getResources();
        textView.setTextColor(resources.getColor(2131034187));
        textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_all);
        textView.setTypeface(Typeface.defaultFromStyle(1));
      }
      // The pager index matches the type: 1 here and 0 for type 0.
      ViewPager viewPager = (InterceptTouchViewPager)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.vp_detail);
      viewPager.setCurrentItem(1);
      return;
    }
    Context context1 = ((RankDetailTabFragment)this.target).getContext();
    if(context1 != null) {
      TextView textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_month);
      Resources resources = context1.getResources();
      textView.setTextColor(resources.getColor(2131034187));
      textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_month);
      textView.setTypeface(Typeface.defaultFromStyle(1));
      textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_all);
      resources = context1.getResources();
      textView.setTextColor(resources.getColor(2131034195));
      textView = (TextView)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.tv_all);
      textView.setTypeface(Typeface.defaultFromStyle(0));
    }
    ViewPager viewPager1 = (InterceptTouchViewPager)((RankDetailTabFragment)this.target).requireView().findViewById(R.id.vp_detail);
    viewPager1.setCurrentItem(0);
  }

  public TabClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
