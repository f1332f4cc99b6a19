/*
 * Click handler for the user center fragment that opens a screen chosen by type. Types 0 and 1
 * open login for guests and user info otherwise. Type 2 opens feedback, while types 3 and 4 open
 * collections and subscriptions only after the login check passes. Types 5, 6 and 7 open the
 * privacy policy, download tasks and about screens; other types throw a NullPointerException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.user.action.UserSession;
import app.user.action.UserCenterFragment;

import com.jaldevex.install.ui.install.DownloadTasksActivity;
import com.jaldevex.install.ui.user.AboutActivity;
import com.jaldevex.install.ui.user.LoginActivity;
import com.jaldevex.install.ui.user.MyCollectionActivity;
import com.jaldevex.install.ui.user.MySubscribeActivity;
import com.jaldevex.install.ui.user.PrivacyPolicyActivity;
import com.jaldevex.install.ui.user.FeedbackActivity;
import com.jaldevex.install.ui.user.UserInfoActivity;

public final class IntentClickListener implements View.OnClickListener {
  public final int type;
  /**
   * Must be a UserCenterFragment, since every branch casts it.
   */
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if(type != 1) {
        if(type != 2) {
          if(type != 3) {
            if(type != 4) {
              if(type != 5) {
                if(type != 6) {
                  if(type != 7)
                    throw null;
                  // The about screen gets the same pair of enter and exit animations as the
                  // collection, subscription, feedback and login branches.
                  Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), AboutActivity.class);
                  ((UserCenterFragment)this.target).startActivity(intent);
                  // getActivity is null when the fragment is detached. The animation override is
                  // then skipped, but the launch has already been requested.
                  Activity activity = ((UserCenterFragment)this.target).getActivity();
                  if(activity != null)
                    activity.overridePendingTransition(2130771999, 2130771996);
                  return;
                }
                // Download tasks and the privacy policy open without the animation override.
                Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), DownloadTasksActivity.class);
                ((UserCenterFragment)this.target).startActivity(intent);
                return;
              }
              Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), PrivacyPolicyActivity.class);
              ((UserCenterFragment)this.target).startActivity(intent);
              return;
            }
            // When requireLoginFragment returns false, the click ends here and this method opens
            // nothing.
            if(UserSession.INSTANCE.requireLoginFragment((UserCenterFragment)this.target)) {
              Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), MySubscribeActivity.class);
              ((UserCenterFragment)this.target).startActivity(intent);
              Activity activity = ((UserCenterFragment)this.target).getActivity();
              if(activity != null)
                activity.overridePendingTransition(2130771999, 2130771996);
              return;
            }
            return;
          }
          if(UserSession.INSTANCE.requireLoginFragment((UserCenterFragment)this.target)) {
            Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), MyCollectionActivity.class);
            ((UserCenterFragment)this.target).startActivity(intent);
            Activity activity = ((UserCenterFragment)this.target).getActivity();
            if(activity != null)
              activity.overridePendingTransition(2130771999, 2130771996);
            return;
          }
          return;
        }
        // Feedback opens without a login check.
        Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), FeedbackActivity.class);
        ((UserCenterFragment)this.target).startActivity(intent);
        Activity activity = ((UserCenterFragment)this.target).getActivity();
        if(activity != null)
          activity.overridePendingTransition(2130771999, 2130771996);
        return;
      }
      // Type 1 runs the same code as type 0.
      if(UserSession.INSTANCE.isGuest()) {
        Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), LoginActivity.class);
        ((UserCenterFragment)this.target).startActivityForResult(intent, 10000);
      } else {
        Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), UserInfoActivity.class);
        ((UserCenterFragment)this.target).startActivityForResult(intent, 10001);
      }
      Activity activity = ((UserCenterFragment)this.target).getActivity();
      if(activity != null)
        activity.overridePendingTransition(2130771999, 2130771996);
      return;
    }
    // Different request codes, 10000 for login and 10001 for user info, let the fragment's result
    // handler tell which screen returned.
    if(UserSession.INSTANCE.isGuest()) {
      Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), LoginActivity.class);
      ((UserCenterFragment)this.target).startActivityForResult(intent, 10000);
    } else {
      Intent intent = new Intent(((UserCenterFragment)this.target).getContext(), UserInfoActivity.class);
      ((UserCenterFragment)this.target).startActivityForResult(intent, 10001);
    }
    Activity activity = ((UserCenterFragment)this.target).getActivity();
    if(activity != null)
      activity.overridePendingTransition(2130771999, 2130771996);
  }

  public IntentClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
