/*
 * Holds one process-wide AppRegistry, created from a Context on the first getInstance call,
 * through which event listeners are passed in.
 */
package app.ads.proto;

import android.content.Context;
import android.support.annotation.NonNull;

import app.events.EventListener;

import java.util.concurrent.atomic.AtomicReference;

public class AppRegistry {

    private static final AtomicReference<AppRegistry> instanceRef =
            new AtomicReference<>();

    /**
     * Get the instance of AppRegistry.
     */
    public static AppRegistry getInstance(Context context) {
        // compareAndSet stores the new instance only while the slot is empty, so concurrent first
        // callers all get whichever instance won; later calls still build an instance, but it is
        // not kept.
        instanceRef.compareAndSet(null, new AppRegistry(context));
        return instanceRef.get();
    }

    AppRegistry(Context context) {
    }

    public void registerListener(@NonNull EventListener listener) {
    }
}
