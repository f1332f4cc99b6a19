/*
 * Click handler for the password recovery screen. Type 0 closes it, type 1 requests a verification
 * code for the entered phone number, and type 2 shows the activity's get-code-first toast. Other
 * types throw a NullPointerException.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.user.action.SendVerificationCodeCoroutineKt;

import com.jaldevex.install.ui.user.RecoverPasswordActivity;
import com.suixininstall.tool.R;

public final class RecoverPasswordClickListener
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
        RecoverPasswordActivity.showGetCodeFirstToast((RecoverPasswordActivity)this.target);
        return;
      }

      EditText phoneEditText = (EditText)((RecoverPasswordActivity)this.target).findViewById(R.id.et_phone);
      Editable phoneEditable = phoneEditText.getText();
      String phone = phoneEditable.toString();
      // Only the length is checked: any 11-character entry passes, and anything else gets a long
      // toast instead of a request.
      if(phone.length() == 11) {
        RecoverPasswordActivity recoverPasswordActivity = (RecoverPasswordActivity)this.target;
        TextView codeButton = (TextView)recoverPasswordActivity.findViewById(R.id.tv_get_verification_code);
        // The get-code button is disabled before sending starts, so repeated taps cannot start
        // another send while it stays disabled.
        codeButton.setEnabled(false);
        SendVerificationCodeCoroutineKt.startSendVerificationCode(recoverPasswordActivity, phone);
        return;
      }
      Toast.makeText((RecoverPasswordActivity)this.target, "请输入正确的手机号", 1).show();
      return;
    }
    ((RecoverPasswordActivity)this.target).finish();
  }

  public RecoverPasswordClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
