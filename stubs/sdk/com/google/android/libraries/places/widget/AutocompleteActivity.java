// Stand-in for the Places SDK's AutocompleteActivity (Places 6.x needs Kotlin 2, which this build
// can't read): a box to type a place in; the search key or OK ends it with RESULT_OK and the
// place typed (Autocomplete.getPlaceFromIntent reads it), back with RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The place search page: what the user types is the place. */
public class AutocompleteActivity extends Activity {

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint(getIntent().getStringExtra(Autocomplete.EXTRA_HINT));
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            choose();
            return true;
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> choose());
        page.addView(query);
        page.addView(ok);
        setContentView(page);
    }

    /** Ends with the place typed; an empty box chooses nothing. */
    private void choose() {
        String name = query.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The SDK's page can also end with AutocompleteActivity.RESULT_ERROR when a lookup fails;
        // this one ends only with RESULT_OK or RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE_NAME, name));
        finish();
    }
}
