/*
 * Keeps a search history as one newline-joined string in the private "share_date" preferences and
 * reads it back as a list. It also reports whether a network token is present and formats numeric
 * strings as rupiah amounts. saveSearchHistory and getSearchHistory share SEARCH_HISTORY_KEY, so
 * getSearchHistory splits whatever saveSearchHistory wrote.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CookbookUtils {

    public static final String SEARCH_HISTORY_KEY = "cookbook_search_history";

    public static ArrayList<String> getSearchHistory(Context context) {
        ArrayList<String> searchHist = new ArrayList<>();

        SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        String searchHistStr = sharedPreferences.getString(SEARCH_HISTORY_KEY, null);
        if (!TextUtils.isEmpty(searchHistStr)) {
            String[] hist = searchHistStr.split("\n");
            for (int i = 0; i < hist.length; i++) {
                searchHist.add(hist[i]);
            }
        }

        return searchHist;
    }


    /**
     * The context is only null-checked; otherwise the result depends on whether NetworkUtils holds
     * a non-empty token.
     */
    public static boolean hasSession(Context context) {
        if (context == null) return false;
        if (!TextUtils.isEmpty(NetworkUtils.getToken())) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatRupiah(String orderTotalApi) {
        // Throws NumberFormatException for text that is not a number.
        double amount = Double.parseDouble(orderTotalApi);

        // For "1500000" the pattern gives "1,500,000", the commas then become dots, and the result
        // is "Rp1.500.000"; the pattern keeps no fraction digits.
        DecimalFormat formatter = new DecimalFormat(",###");
        String resultStr = formatter.format(amount);
        resultStr = resultStr.replace(",", ".");
        resultStr = "Rp" + resultStr;

        return resultStr;
    }

    public static void saveSearchHistory(Context context, ArrayList<String> searchHist) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        // A null or empty list removes the stored history instead of saving an empty string.
        if (searchHist == null || searchHist.isEmpty()) {
            sharedPreferences.edit()
                    .putString(SEARCH_HISTORY_KEY, null)
                    .apply();
        } else {
            StringBuilder sb = new StringBuilder();
            for (String hist : searchHist) {
                sb.append("\n");
                sb.append(hist);
            }
            // Drops the newline added before the first entry; an entry that itself contains a
            // newline reads back as several entries.
            sb.deleteCharAt(0);
            String histStr = sb.toString();
            sharedPreferences.edit()
                    .putString(SEARCH_HISTORY_KEY, histStr)
                    .apply();
        }

    }
}
