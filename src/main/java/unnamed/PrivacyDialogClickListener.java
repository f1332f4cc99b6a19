/*
 * Answers the privacy dialog for HomeFragment. Accepting dismisses the dialog, records consent in
 * shared preferences, notifies the fragment and creates an UpdateChecker with the fragment's
 * listener. Declining dismisses the dialog and finishes the host activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import app.api.HomeFragment;
import app.update.UpdateChecker;

public final class PrivacyDialogClickListener implements DialogInterface.OnClickListener {
    // 0 accepts the privacy policy, 1 declines it and closes the app screen
    public final int action;

    public final Object target;

    public PrivacyDialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            default: {
                throw null;
            }
            case 0: {
                dialogInterface.dismiss();
                Activity activity = ((HomeFragment)this.target).getActivity();
                // Consent is stored as true under SP_PRIVACY_KEY in the private SP_PRIVACY_NAME
                // file; apply writes it to disk asynchronously after this call returns.
                activity.getSharedPreferences("SP_PRIVACY_NAME", 0).edit().putBoolean("SP_PRIVACY_KEY", true).apply();
                ((HomeFragment)this.target).onPrivacyAgreed();
                UpdateChecker.UpdateCheckListener updateListener = ((HomeFragment)this.target).updateListener;
                new UpdateChecker(updateListener);
                return;
            }
            case 1: 
        }
        dialogInterface.dismiss();
        Activity activity = ((HomeFragment)this.target).getActivity();
        activity.finish();
    }
}
