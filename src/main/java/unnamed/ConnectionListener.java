package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

@KeepMarker
public interface ConnectionListener {
    void onConnectionFailed(ConnectionResult result);

    void onAccountResolved(@NullableAnnotation com.google.android.gms.common.internal.b accessor, @NullableAnnotation Set<Scope> set);
}
