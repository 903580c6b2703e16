/*
 * Subclasses the Firebase messaging service, overriding nothing, so inherited behaviour applies.
 */
package garneRa.products.cTunes.Services;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
