// Stand-in for the push-messaging service library (com.google.firebase.messaging); no messages arrive here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's subclass overrides nothing and calls nothing, so the stand-in is an inert Service:
 * it delivers no messages and no tokens, and offers no binding.
 */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
