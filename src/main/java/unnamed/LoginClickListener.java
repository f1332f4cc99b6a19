/*
 * Handles the login screen's buttons by the code given at construction: 0 closes it, 1 opens
 * registration for result 20000, 2 opens password recovery, and 3 submits the username and
 * password. Submission builds a parameter map signed with an MD5 digest over the fields. It then
 * disables the login and third-party login controls and hands the map to startLoginRequest
 * together with the activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.install.ui.user.LoginActivity;
import com.jaldevex.install.ui.user.RecoverPasswordActivity;
import com.jaldevex.install.ui.user.alilogon.AppRegisterActivity;
import com.suixininstall.tool.R;

import java.util.HashMap;

import app.user.action.LoginRequestCoroutineKt;
import app.imageutil.Md5Util;

public final class LoginClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    /**
     * The LoginActivity that every case casts to and whose views the submit path reads.
     */
    public final Object target;

    public LoginClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                throw null;
            }
            case 0: {
                ((LoginActivity)this.target).finish();
                return;
            }
            case 1: {
                Intent intent = new Intent((LoginActivity)this.target, AppRegisterActivity.class);
                ((LoginActivity)this.target).startActivityForResult(intent, 20000);
                ((LoginActivity)this.target).overridePendingTransition(2130771999, 2130771996);
                return;
            }
            case 2: {
                Intent intent = new Intent((LoginActivity)this.target, RecoverPasswordActivity.class);
                ((LoginActivity)this.target).startActivity(intent);
                ((LoginActivity)this.target).overridePendingTransition(2130771999, 2130771996);
                return;
            }
            case 3: 
        }
        // Empty fields are not rejected here; they are signed and sent as empty strings.
        EditText editText = (EditText)((LoginActivity)this.target).findViewById(R.id.et_username);
        String username = editText.getText().toString();
        editText = (EditText)((LoginActivity)this.target).findViewById(R.id.et_password);
        String password = editText.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        // Request time in seconds
        String timeMs = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits of the millisecond clock gives whole seconds; for
        // example, 1700000000123 becomes 1700000000.
        int len = timeMs.length() - 3;
        String time = timeMs.substring(0, len);
        // The digest covers username, time, password, source and action joined with dashes in a
        // fixed order, followed by a constant suffix. Changing any field or that order changes the
        // signature sent with the request.
        String signature = Md5Util.md5("username-" + username + "-time-" + time + "-passwd-" + password + "-from-" + "feedearn" + "-action-" + "login" + "YOUR_SIGNATURE_SALT");
        params.put("action", "login");
        params.put("username", username);
        params.put("passwd", password);
        params.put("time", time);
        params.put("from", "feedearn");
        // The request is sent only when md5 returns a value. The buttons are disabled first, so
        // further taps on them do nothing until they are enabled again.
        if (signature != null) {
            params.put("signature", signature);
            TextView textView = (TextView)((LoginActivity)this.target).findViewById(R.id.tv_login_button);
            textView.setEnabled(false);
            textView = (TextView)((LoginActivity)this.target).findViewById(R.id.tv_qq_login);
            textView.setEnabled(false);
            ImageView imageView = (ImageView)((LoginActivity)this.target).findViewById(R.id.iv_qq_login);
            imageView.setEnabled(false);
            textView = (TextView)((LoginActivity)this.target).findViewById(R.id.tv_wx_login);
            textView.setEnabled(false);
            imageView = (ImageView)((LoginActivity)this.target).findViewById(R.id.iv_wx_login);
            imageView.setEnabled(false);
            textView = (TextView)((LoginActivity)this.target).findViewById(R.id.tv_wb_login);
            textView.setEnabled(false);
            imageView = (ImageView)((LoginActivity)this.target).findViewById(R.id.iv_wb_login);
            imageView.setEnabled(false);
            LoginRequestCoroutineKt.startLoginRequest((LoginActivity)this.target, params);
        }
        ((LoginActivity)this.target).overridePendingTransition(2130771999, 2130771996);
    }
}
