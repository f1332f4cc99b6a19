/*
 * Click handler for the change-username screen. Type 0 closes it, and type 1 validates the entered
 * name and starts the rename task. Other types throw a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.user.action.ChangeUsernameTaskKt;

import com.jaldevex.install.ui.user.ChangeUsernameActivity;
import com.suixininstall.tool.R;

import java.util.regex.Pattern;

public final class ChangeUsernameClickListener
    implements View.OnClickListener {
  public final int type;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if (type != 1)
        throw null;
      EditText newUsernameEditText = (EditText)((ChangeUsernameActivity)this.target).findViewById(R.id.et_change_username);
      String newUsername = newUsernameEditText.getText().toString();
      // Length limits are inclusive: 2 to 20 characters pass. So "ab" is accepted, while a
      // 1-character or 21-character name is rejected with a long toast.
      if(newUsername.length() < 2) {
        Toast.makeText((ChangeUsernameActivity)this.target, "用户名长度不得小于2个字符", 1).show();
        return;
      }
      if(newUsername.length() > 20) {
        Toast.makeText((ChangeUsernameActivity)this.target, "用户名长度不得大于20个字符", 1).show();
        return;
      }

      // The activity's pattern describes forbidden characters, and one match anywhere in the name
      // rejects it.
      Pattern invalidCharPattern = ((ChangeUsernameActivity)this.target).invalidCharPattern;
      if(invalidCharPattern.matcher(newUsername).find()) {
        Toast.makeText((ChangeUsernameActivity)this.target, "用户名只允许大小写字母和数字", 1).show();
        return;
      }

      ChangeUsernameActivity changeUsernameActivity = (ChangeUsernameActivity)this.target;
      TextView confirmButton = (TextView)changeUsernameActivity.findViewById(R.id.tv_confirm_button);
      // The confirm button is disabled before the task starts, so further taps do nothing until
      // something enables it again.
      confirmButton.setEnabled(false);

      ChangeUsernameTaskKt.startChangeUsername(changeUsernameActivity, newUsername);
      return;
    }
    ((ChangeUsernameActivity)this.target).finish();
  }

  public ChangeUsernameClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
