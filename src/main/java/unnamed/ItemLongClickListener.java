/*
 * Handles plain clicks on a comment row, sending the row's item and position to one of the
 * adapter's callbacks. Type 0 uses onUserClick and type 1 uses onItemClick. Other types throw a
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import app.collection.ui.CommentAdapter;

import kotlin.jvm.functions.Function2;

public final class ItemLongClickListener implements View.OnClickListener {
  public final int type;
  public final int position;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if (type != 1)
        throw null;
      CommentAdapter commentAdapter = (CommentAdapter)this.target;
      Function2 onItemClick = commentAdapter.onItemClick;
      if(onItemClick != null) {
        Object aboutData = commentAdapter.data.get(this.position);
        onItemClick.invoke(aboutData, this.position);
      }
      return;
    }
    CommentAdapter commentAdapter = (CommentAdapter)this.target;
    // A null callback skips the click. The item is read from the data at click time, using the
    // position fixed at construction.
    Function2 onUserClick = commentAdapter.onUserClick;
    if(onUserClick != null) {
      Object aboutData = commentAdapter.data.get(this.position);
      onUserClick.invoke(aboutData, this.position);
    }
  }

  public ItemLongClickListener(int type, int position, Object target) {
    this.type = type;
    this.position = position;
    this.target = target;
  }
}
