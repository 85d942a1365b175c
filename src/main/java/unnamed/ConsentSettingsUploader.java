/*
 * Sends the stored consent settings to the owner's remote service on whichever thread runs it. If
 * no service is available, or the remote call fails, it only logs a warning. Pending state is
 * cleared only after a successful send.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzq;

public final class ConsentSettingsUploader implements Runnable {
    public final ConsentOwner owner;
    public final zzq consent;

    @Override
    public final void run() {
        ConsentOwner consentOwner = this.owner;
        // A null service means there is nowhere to send the settings. The task gives up without
        // retrying.
        ConsentServiceProxy service = ConsentOwner.getService(consentOwner);
        if (service == null) {
            consentOwner.context.logger().warning().log("Failed to send consent settings to service");
            return;
        }
        try {
            Preconditions.checkNotNull(this.consent);
            service.setConsent(consent);
            // This runs only if setConsent did not throw, so a failed send leaves the pending
            // state in place.
            ConsentOwner.clearPending(this.owner);
        } catch (RemoteException e) {
            this.owner.context.logger().warning().logWithArg("Failed to send consent settings to the service", e);
        }
    }

    public ConsentSettingsUploader(ConsentOwner owner, zzq zzq) {
        this.owner = owner;
        this.consent = zzq;
    }
}
