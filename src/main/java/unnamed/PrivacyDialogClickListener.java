package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import app.core.main.ui.entry.MainFragment;
import app.core.main.update.UpdateChecker;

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
                Activity activity = ((MainFragment)this.target).getActivity();
                activity.getSharedPreferences("SP_PRIVACY_NAME", 0).edit().putBoolean("SP_PRIVACY_KEY", true).apply();
                ((MainFragment)this.target).onPrivacyAgreed();
                UpdateChecker.Listener updateListener = ((MainFragment)this.target).updateListener;
                new UpdateChecker(updateListener);
                return;
            }
            case 1: 
        }
        dialogInterface.dismiss();
        Activity activity = ((MainFragment)this.target).getActivity();
        activity.finish();
    }
}
