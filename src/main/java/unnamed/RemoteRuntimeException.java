/*
 * Unchecked wrapper carrying a RemoteException as its cause, so callers need not declare it.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteRuntimeException extends RuntimeException {
    public RemoteRuntimeException(RemoteException cause) {
        super(cause);
    }
}
