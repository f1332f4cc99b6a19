/*
 * Click handler for the comment detail screen. Type 0 closes it, type 1 reloads it, and type 2
 * opens the reply dialog with a null second argument. Other types throw a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.jaldevex.install.ui.home.CommentDetailActivity;

public final class CommentClickListener
    implements View.OnClickListener {
  public final int type;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if(type != 1) {
        if(type != 2)
          throw null;
        CommentDetailActivity.showReplyDialog((CommentDetailActivity)this.target, null);
        return;
      }
      CommentDetailActivity.reload((CommentDetailActivity)this.target);
      return;
    }
    ((CommentDetailActivity)this.target).finish();
  }

  public CommentClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
