/*
 * Resets the search screen's shared state when the box goes blank, so the keyword, the stored
 * results, the adapter and the count label agree again.
 */
package app.main.core.ui.install;

import android.text.Editable;
import android.text.TextWatcher;

import com.jaldevex.install.ui.install.GameSearchActivity;

import java.util.ArrayList;

/**
 * Clearing the search box clears the results of the previous keyword.
 */
public class SearchTextWatcher implements TextWatcher {
    private final GameSearchActivity activity;

    public SearchTextWatcher(GameSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace alone counts as empty. Any other edit changes nothing here.
        if (s.toString().trim().isEmpty()) {
            activity.keyword = "";
            activity.results.clear();
            activity.adapter.setData(new ArrayList<>());
            activity.resultCount.setText("0");
        }
    }
}
