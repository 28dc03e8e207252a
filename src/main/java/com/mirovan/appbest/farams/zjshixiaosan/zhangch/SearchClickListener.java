/*
 * Starts a search from the search box. It reads the keyword and refuses a blocked artist with a
 * toast; otherwise it hides the keyboard and opens SearchResultActivity0 with the keyword under
 * "kw".
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

class SearchClickListener implements View.OnClickListener {
    final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.keyword = activity.searchEditText.getText().toString();
        // A keyword that matches a blocked artist after trimming and lowercasing gets a
        // no-results message instead of a search.
        if (activity.isBlockedArtist(activity.keyword.trim().toLowerCase(Locale.getDefault()))) {
            Toast.makeText(activity, "No results, Please try other words.", Toast.LENGTH_SHORT).show();

        } else if (activity.keyword.length() >= 1) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard of the search box's window before the result screen opens.
            imm.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), 0);
            Intent intent = new Intent(activity, SearchResultActivity0.class);
            intent.putExtra("kw", activity.keyword);
            activity.startActivity(intent);
        }
    }
}
