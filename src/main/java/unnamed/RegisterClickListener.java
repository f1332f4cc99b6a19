/*
 * Handles the registration screen's buttons by the code given at construction: 0 closes it, 1 and
 * 2 call the activity's static helpers to request a verification code or to show its
 * get-the-code-first toast, and 3 opens the privacy policy screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.jaldevex.install.ui.user.PrivacyPolicyActivity;
import com.jaldevex.install.ui.user.RegisterActivity;

public final class RegisterClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    public final Object target;

    public RegisterClickListener(int action, Object target) {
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
                ((RegisterActivity)this.target).finish();
                return;
            }
            case 1: {
                RegisterActivity.requestVerificationCode((RegisterActivity)this.target);
                return;
            }
            case 2: {
                RegisterActivity.showGetCodeFirstToast((RegisterActivity)this.target);
                return;
            }
            // Case 3 falls through to the privacy policy launch after the switch, which is started
            // without a result request.
            case 3: 
        }
        Intent intent = new Intent((RegisterActivity)this.target, PrivacyPolicyActivity.class);
        ((RegisterActivity)this.target).startActivity(intent);
    }
}
