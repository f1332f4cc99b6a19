/*
 * Click handler for the second password recovery step. Type 0 closes the screen and type 1 submits
 * the new password. Other types throw a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.jaldevex.install.ui.user.RecoverPasswordStep2Activity;

public final class RecoverPasswordStep2ClickListener
    implements View.OnClickListener {
  public final int type;
  /**
   * Must be a RecoverPasswordStep2Activity, otherwise both actions fail with ClassCastException.
   */
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    if(this.type != 0) {
      if (this.type != 1)
        throw null;
      RecoverPasswordStep2Activity.submitNewPassword((RecoverPasswordStep2Activity)this.target);
      return;
    }
    ((RecoverPasswordStep2Activity)this.target).finish();
  }

  public RecoverPasswordStep2ClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
