/*
 * Callback for two outcomes: a failed connection, delivered with its ConnectionResult, and a
 * resolved account, where both accessor and scope set may be null.
 */
package unnamed;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

@Keep
public interface ConnectionListener {
    void onConnectionFailed(ConnectionResult result);

    void onAccountResolved(@Nullable IAccountAccessor accessor, @Nullable Set<Scope> set);
}
