/*
 * Builds ServiceClient instances: create forwards to createWithOptions with ClientOptions.DEFAULT,
 * and each call constructs a new ServiceClientImpl from the context and options.
 */
package unnamed;

import android.content.Context;

@KeepAnnotation
public class ClientFactory {
    @NonNull
    @KeepAnnotation
    public static ServiceClient create(@NonNull Context context) {
        return createWithOptions(context, ClientOptions.DEFAULT);
    }

    @NonNull
    @KeepAnnotation
    public static ServiceClient createWithOptions(@NonNull Context context, @NonNull ClientOptions options) {
        return new ServiceClientImpl(context, options);
    }

}
