/*
 * Dispatches clicks on the detail page to one of five actions keyed by the code given at
 * construction: 0 closes the activity, 1 opens game search, 2 opens the download task list, 3
 * starts comment posting, and 4 shares text through a chooser. Search and downloads share request
 * code 11000, while the comment screen uses 11001. Comment posting hands its data to
 * PostCommentActivity through static fields rather than intent extras.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jaldevex.install.ui.home.DetailPageActivity;
import com.jaldevex.install.ui.home.PostCommentActivity;
import com.jaldevex.install.ui.install.DownloadTasksActivity;
import com.jaldevex.install.ui.install.GameSearchActivity;

import app.net.api.ApiUrlBuilder;
import app.user.action.UserSession;
import kotlin.text.StringsKt;

public final class DetailPageClickListener implements View.OnClickListener {
    // Selects which button of the screen this listener serves
    public final int action;

    /**
     * The DetailPageActivity that every case casts to and starts screens from.
     */
    public final Object target;

    public DetailPageClickListener(int action, Object target) {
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
                ((DetailPageActivity)this.target).finish();
                return;
            }
            case 1: {
                String searchUrl = ApiUrlBuilder.searchApiUrl;
                if (!TextUtils.isEmpty("http://api.example/installer/search")) {
                    Intent intent = new Intent((DetailPageActivity)this.target, GameSearchActivity.class);
                    ((DetailPageActivity)this.target).startActivityForResult(intent, 11000);
                }
                return;
            }
            case 2: {
                Intent intent = new Intent((DetailPageActivity)this.target, DownloadTasksActivity.class);
                ((DetailPageActivity)this.target).startActivityForResult(intent, 11000);
                return;
            }
            case 3: {
                // Stops here when requireLogin returns false, so only a logged-in session reaches
                // the comment screen.
                if (!UserSession.INSTANCE.requireLogin((DetailPageActivity)this.target)) return;
                DetailPageActivity detailPageActivity = (DetailPageActivity)this.target;
                String gameId = DetailPageActivity.Companion.getItemData().getId();
                String title = DetailPageActivity.Companion.getItemData().getName();
                // The game id and name are stored in static fields before the comment screen
                // starts, because the intent below carries no extras.
                PostCommentActivity.draftContent = gameId;
                PostCommentActivity.draftTarget = title;
                detailPageActivity.startActivityForResult(new Intent(detailPageActivity, PostCommentActivity.class), 11001);
                detailPageActivity.overridePendingTransition(2130771999, 2130771996);
                return;
            }
            // Case 4 falls through to the share code after the switch.
            case 4: 
        }
        DetailPageActivity.Companion companion = DetailPageActivity.Companion;
        String shareText = DetailPageActivity.lateInitPath;
        // Nothing to share without text
        if (shareText == null || StringsKt.isBlank(shareText)) return;
        // Builds a plain-text send intent carrying the same static lateInitPath string checked
        // above, and shows it through a system chooser.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        DetailPageActivity.Companion companion2 = DetailPageActivity.Companion;
        intent.putExtra("android.intent.extra.TEXT", DetailPageActivity.lateInitPath);
        ((DetailPageActivity)this.target).startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
    }
}
