/*
 * Handles two buttons of the home fragment: code 0 opens the download task list and code 1 opens
 * game search. Both are started from the fragment with request code 11000, so their results come
 * back to the fragment's onActivityResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jaldevex.install.ui.install.DownloadTasksActivity;
import com.jaldevex.install.ui.install.GameSearchActivity;

import app.net.api.ApiUrlBuilder;
import app.api.HomeFragment;

public final class FragmentSearchClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    /**
     * The HomeFragment whose context builds the intents and which starts the activities.
     */
    public final Object target;

    public FragmentSearchClickListener(int action, Object target) {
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
                Context context = ((HomeFragment)this.target).getContext();
                Intent intent = new Intent(context, DownloadTasksActivity.class);
                ((HomeFragment)this.target).startActivityForResult(intent, 11000);
                return;
            }
            // Case 1 falls through to the search launch after the switch.
            case 1: 
        }
        String searchUrl = ApiUrlBuilder.searchApiUrl;
        if (!TextUtils.isEmpty("http://api.example/installer/search")) {
            Context context = ((HomeFragment)this.target).getContext();
            Intent intent = new Intent(context, GameSearchActivity.class);
            ((HomeFragment)this.target).startActivityForResult(intent, 11000);
        }
    }
}
