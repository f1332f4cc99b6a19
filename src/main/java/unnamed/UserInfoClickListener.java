/*
 * Handles the user-info screen's ten buttons by code: 0 shows the cancel dialog, 1 closes the
 * screen, and 2 through 5 open the phone binding, username, password and nickname editors. Codes 6
 * to 8 pass option values to onOptionSelected, and 9 logs out. Each editor opens with its own
 * request code (30003, 30000, 30001 and 30002), so the activity can tell which one returned.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jaldevex.install.ui.user.alilogon.AppBindPhoneActivity;
import com.jaldevex.install.ui.user.ChangeNicknameActivity;
import com.jaldevex.install.ui.user.ChangePasswordActivity;
import com.jaldevex.install.ui.user.ChangeUsernameActivity;
import com.jaldevex.install.ui.user.UserInfoActivity;

import app.user.action.UserSession;

public final class UserInfoClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    /**
     * The UserInfoActivity that every case casts to.
     */
    public final Object target;

    public UserInfoClickListener(int action, Object target) {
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
                UserInfoActivity.showCancelDialog((UserInfoActivity)this.target);
                return;
            }
            case 1: {
                ((UserInfoActivity)this.target).finish();
                return;
            }
            case 2: {
                Intent intent = new Intent((UserInfoActivity)this.target, AppBindPhoneActivity.class);
                ((UserInfoActivity)this.target).startActivityForResult(intent, 30003);
                return;
            }
            case 3: {
                Intent intent = new Intent((UserInfoActivity)this.target, ChangeUsernameActivity.class);
                ((UserInfoActivity)this.target).startActivityForResult(intent, 30000);
                return;
            }
            case 4: {
                UserSession session = UserSession.INSTANCE;
                // The mobile number comes from the shared UserSession login info, and password
                // change is allowed only when it is present.
                String mobile = UserSession.loginInfo.getUserInfo().getMobile();
                // Null and empty numbers both count as unbound; for example, "" shows the toast
                // and returns without opening the password screen.
                boolean noMobile = mobile == null || mobile.length() == 0;
                if (noMobile) {
                    Toast.makeText((UserInfoActivity)this.target, "\u8bf7\u7ed1\u5b9a\u624b\u673a\u53f7", 1).show();
                    return;
                }
                Intent intent = new Intent((UserInfoActivity)this.target, ChangePasswordActivity.class);
                ((UserInfoActivity)this.target).startActivityForResult(intent, 30001);
                return;
            }
            case 5: {
                Intent intent = new Intent((UserInfoActivity)this.target, ChangeNicknameActivity.class);
                ((UserInfoActivity)this.target).startActivityForResult(intent, 30002);
                return;
            }
            case 6: {
                // Codes 6, 7 and 8 map to option values 2, 4 and 3, not in ascending order, so
                // reordering the cases must keep these pairs.
                UserInfoActivity.onOptionSelected((UserInfoActivity)this.target, 2);
                return;
            }
            case 7: {
                UserInfoActivity.onOptionSelected((UserInfoActivity)this.target, 4);
                return;
            }
            case 8: {
                UserInfoActivity.onOptionSelected((UserInfoActivity)this.target, 3);
                return;
            }
            // Case 9 falls through to logout after the switch.
            case 9: 
        }
        UserInfoActivity.logout((UserInfoActivity)this.target);
    }
}
