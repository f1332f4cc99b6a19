/*
 * Handles the change-nickname screen: code 0 closes it, and code 1 validates the typed nickname.
 * If the nickname passes, it disables the confirm button and starts the change through
 * startChangeNickname. Validation stops at the first failing rule and shows a long toast for it.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.install.ui.user.ChangeNicknameActivity;
import com.suixininstall.tool.R;

import app.user.action.ChangeNicknameTaskKt;

public final class NicknameClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    public final Object target;

    public NicknameClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ((ChangeNicknameActivity) this.target).finish();
                return;
            }
            case 1: {
                EditText editText = (EditText) ((ChangeNicknameActivity) this.target).findViewById(R.id.et_change_username);
                Editable charSequence = editText.getText();
                // Length counts the UTF-16 chars of the Editable, so lengths 2 to 20 are accepted;
                // for example, "ab" passes and a single letter is rejected.
                if (charSequence.length() < 2) {
                    Toast.makeText((ChangeNicknameActivity) this.target, "\u6635\u79f0\u957f\u5ea6\u4e0d\u5f97\u5c0f\u4e8e2\u4e2a\u5b57\u7b26", 1).show();
                    return;
                }
                if (charSequence.length() > 20) {
                    Toast.makeText((ChangeNicknameActivity) this.target, "\u6635\u79f0\u957f\u5ea6\u4e0d\u5f97\u5927\u4e8e20\u4e2a\u5b57\u7b26", 1).show();
                    return;
                }
                // The activity's invalidCharPattern is searched with find, so one matching
                // character anywhere rejects the whole nickname.
                if (((ChangeNicknameActivity) this.target).invalidCharPattern.matcher(charSequence).find()) {
                    Toast.makeText((ChangeNicknameActivity) this.target, "\u6635\u79f0\u53ea\u5141\u8bb8\u4e2d\u82f1\u6587\u548c\u6570\u5b57", 1).show();
                    return;
                }
                ChangeNicknameActivity activity = (ChangeNicknameActivity) this.target;
                String nickname = charSequence.toString();
                TextView textView = (TextView) activity.findViewById(R.id.tv_confirm_button);
                // Disabling confirm before starting the task keeps a second tap from launching
                // another change.
                textView.setEnabled(false);
                ChangeNicknameTaskKt.startChangeNickname(activity, nickname);
                return;
            }
            default:
                throw null;
        }
    }
}
