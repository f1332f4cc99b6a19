/*
 * Click handler for the rank tab fragment. Type 0 opens game search and type 1 opens download
 * tasks, both for a result. Other types throw a NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.net.api.ApiUrlBuilder;
import app.home.rank.RankTabFragment;

import com.jaldevex.install.ui.install.DownloadTasksActivity;
import com.jaldevex.install.ui.install.GameSearchActivity;

public final class SearchClickListener
    implements View.OnClickListener {
  public final int type;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if(type != 1)
        throw null;
      Context context = ((RankTabFragment)this.target).getContext();
      Intent intent = new Intent(context, DownloadTasksActivity.class);
      ((RankTabFragment)this.target).startActivityForResult(intent, 11000);
      return;
    }
    String searchApiUrl = ApiUrlBuilder.searchApiUrl;
    if(TextUtils.isEmpty("http://api.apkstore.example/installer/search"))
      return;
    Context context = ((RankTabFragment)this.target).getContext();
    // A detached fragment has no context, so the search branch throws here before building an
    // intent. The download branch passes its context on unchecked.
    if(context == null)
      throw new NullPointerException();
    Intent intent = new Intent(context, GameSearchActivity.class);
    ((RankTabFragment)this.target).startActivityForResult(intent, 11000);
  }

  public SearchClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
