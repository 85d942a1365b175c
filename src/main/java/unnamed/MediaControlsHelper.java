/*
 * Forwards a prepare-from-URI request, with its extras, to the given media session transport
 * controls.
 */
package unnamed;

import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;

/**
 * Provides helper to call media controls methods.
 */
public final class MediaControlsHelper {

    public static void prepareFromUri(
            MediaController.TransportControls mediaControls, Uri uri, Bundle extras) {
        mediaControls.prepareFromUri(uri, extras);
    }
}
