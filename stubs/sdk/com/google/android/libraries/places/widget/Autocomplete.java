// Stand-in for the Places SDK's Autocomplete (Places 6.x needs Kotlin 2, which this build can't
// read), written from the app's calls: its page (AutocompleteActivity) hands back the place typed
// in, with no suggestions and no position.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/** The place search page: its intent, and the place in its result. */
public final class Autocomplete {

    static final String EXTRA_HINT = "places_hint";
    static final String EXTRA_PLACE_NAME = "places_place_name";

    private Autocomplete() {
    }

    /** The place in a RESULT_OK result of AutocompleteActivity. */
    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME), null);
    }

    /** Builds the intent that opens the place search, with an optional hint in its box. */
    public static class IntentBuilder {
        private String hint;

        /**
         * Mode and fields are ignored here; the SDK's builder uses fields to choose what the
         * returned Place holds, and mode to show its page as an overlay or full screen.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_HINT, hint);
        }
    }
}
