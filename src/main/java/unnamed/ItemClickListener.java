/*
 * Click handler for a game list row. It looks up the row's item in the adapter data and passes the
 * item and position to the adapter's onItemClick callback, doing nothing when no callback is set.
 * Types 0 and 1 behave the same; other types throw a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.collection.ui.GameListAdapter;

import kotlin.jvm.functions.Function2;

public final class ItemClickListener implements View.OnClickListener {
  public final int type;
  /**
   * The position is fixed when the listener is built, but the item is read at click time. So
   * changes to the data in between change which item is passed.
   */
  public final int position;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if (type != 1)
        throw null;
      GameListAdapter gameListAdapter = (GameListAdapter)this.target;
      Function2 onItemClick = gameListAdapter.onItemClick;
      if(onItemClick != null) {
        Object aboutData = gameListAdapter.data.get(this.position);
        onItemClick.invoke(aboutData, this.position);
      }
      return;
    }
    GameListAdapter gameListAdapter = (GameListAdapter)this.target;
    Function2 onItemClick = gameListAdapter.onItemClick;
    if(onItemClick != null) {
      Object aboutData = gameListAdapter.data.get(this.position);
      onItemClick.invoke(aboutData, this.position);
    }
  }

  public ItemClickListener(int type, int position, Object target) {
    this.type = type;
    this.position = position;
    this.target = target;
  }
}
