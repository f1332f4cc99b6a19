/*
 * Click handler for the change-password screen, where type picks the action. Type 0 closes the
 * screen, type 1 opens password recovery and closes this screen, and type 2 submits the change.
 * Any other type throws a NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.jaldevex.install.ui.user.ChangePasswordActivity;
import com.jaldevex.install.ui.user.RecoverPasswordActivity;

public final class ChangePasswordClickListener
    implements View.OnClickListener {
  public final int type;
  /**
   * Must be a ChangePasswordActivity, otherwise each action fails with ClassCastException.
   */
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if (type == 1) {
        Intent intent = new Intent((ChangePasswordActivity) this.target, RecoverPasswordActivity.class);
        ((ChangePasswordActivity) this.target).startActivity(intent);
        ((ChangePasswordActivity) this.target).finish();
        return;
      }
      if(type != 2)
        throw null;
      ChangePasswordActivity.submitPasswordChange((ChangePasswordActivity)this.target);
      return;
    }
    ((ChangePasswordActivity)this.target).finish();
  }

  public ChangePasswordClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
