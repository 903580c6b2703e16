/*
 * Holds one z_2 passed to the constructor. A null argument throws NullPointerException, so the
 * final field is never null. The three nested classes declare no members.
 */
package app.service;

import com.google.android.gms.internal.z_2;

public final class ServiceClient {
    private final z_2 client;

    /**
     * Constructs a ServiceClient instance.
     */
    public ServiceClient(z_2 client) {
        java.util.Objects.requireNonNull(client);
        this.client = client;
    }

    public static class Callback {}

    public static class Options {}

    public static class Builder {}
}
