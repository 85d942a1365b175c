/*
 * Static helpers for the play button's icon and for the time label.
 */
package unnamed;

import android.widget.ImageView;

import com.bravovel.freshstore.R;

import java.util.Locale;

/**
 * Helpers of the cookbook video controls.
 */
public class VideoUtils {

    /**
     * Shows the pause icon while the video plays and the play icon otherwise.
     */
    public static void updatePlayIcon(ImageView playButton, boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.cook_book_pause : R.drawable.cook_book_play);
    }

    /**
     * A play time in milliseconds as minutes and seconds, e.g. 75000 gives "01:15".
     */
    public static String formatTime(int millis) {
        // Integer division drops the milliseconds, and minutes are not capped at 60, e.g. 3725000
        // gives "62:05". Locale.US keeps the digits ASCII whatever the device language.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
