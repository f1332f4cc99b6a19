/*
 * Routes a click on the binding-phone screen to one of three actions picked by the code passed at
 * construction: 0 closes the activity, 1 asks it for a verification code, and 2 shows its
 * get-the-code-first toast.
 */
package unnamed;

import android.view.View;

import com.jaldevex.install.ui.user.BindingPhoneActivity;

public final class BindingPhoneClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    public final Object target;

    public BindingPhoneClickListener(int action, Object target) {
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
                ((BindingPhoneActivity)this.target).finish();
                return;
            }
            case 1: {
                BindingPhoneActivity.requestVerificationCode((BindingPhoneActivity)this.target);
                return;
            }
            // Case 2 has no body of its own and falls through to the toast call after the switch.
            case 2: 
        }
        BindingPhoneActivity.showGetCodeFirstToast((BindingPhoneActivity)this.target);
    }
}
