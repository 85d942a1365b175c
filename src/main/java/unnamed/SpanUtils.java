/*
 * Builds SpannableStrings that color or resize ranges of a text, plus small null and empty text
 * helpers. Each span method wraps origin in a new SpannableString, attaches spans with exclusive
 * bounds and returns it. The color methods resolve colors from the given Context's resources.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.bravovel.freshstore.R;

public class SpanUtils {

    /**
     * Applies size changes to a specified text section
     */
    public static SpannableString applySizeSpan(String origin, int start, int end, int size) {
        // Each call wraps a fresh copy of origin, so spans from separate calls never end up on one
        // result.
        SpannableString spannableString = new SpannableString(origin);
        // true makes size density-independent pixels; start and end must satisfy 0 <= start <= end
        // <= length or setSpan throws, and exclusive bounds leave text inserted at either edge
        // unstyled.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Applies color changes to specified text segments
     */
    public static SpannableString applyColorSpan(String origin, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(origin);
        // color is a resolved color value, not a resource id.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Customizes text highlight formatting
     */
    public static SpannableString applyHighlightSpans(String origin, Context context) {
        SpannableString spannableString = new SpannableString(origin);

        // Apply default text color for the first segment
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.all3));
        // Colors the first five characters, so origin needs at least five characters or setSpan
        // throws.
        spannableString.setSpan(colorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Dynamically set spans based on content presence
        if (origin.contains("")) {

            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new AbsoluteSizeSpan(25, true), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        }else {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new AbsoluteSizeSpan(25, true), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Apply highlight styles (colors and sizes)

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(25, true), origin.indexOf("") + 1, origin.indexOf(""), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    public static SpannableString applySplitColorSpans(String origin, String delimiter, Context context) {
        SpannableString spannableString = new SpannableString(origin);

        // Without the delimiter the whole text is colored; with it, only the segments are, and
        // every delimiter keeps its original color.
        if (origin.contains(delimiter)){
            // split reads the delimiter as a regular expression while the offsets below add its
            // literal length, so it must be a pattern that matches exactly itself; trailing empty
            // segments are dropped.
            String[] segments = origin.split(delimiter);
            int index = 0;
            // For example, "ab,cd" with "," gives segments ab and cd: the span covers 0 to 2, then
            // index becomes 3 and the span covers 3 to 5.
            for (int i = 0; i < segments.length; i++) {
                int end = index + segments[i].length();
                // The clamp keeps the span end within the text for setSpan.
                if (end > origin.length()) {
                    end = origin.length();
                }
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.all3)), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index += segments[i].length() + delimiter.length();
            }
        }else {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.all3)), 0, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }



    /** True for a text that is neither null nor empty. */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** The text, or defaultValue when it is null or empty. */
    public static String orDefault(String text, String defaultValue) {
        // A text of only spaces is not empty, so it is returned rather than the default.
        return isNotEmpty(text) ? text : defaultValue;
    }

    /** The text, or an empty text when it is null. */
    public static String textOrDefault(String text) {
        return text == null ? "" : text;
    }
}
