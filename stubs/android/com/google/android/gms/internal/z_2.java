// Stands in for a Google Play services internal class, which is obfuscated and not published.
package com.google.android.gms.internal;

/**
 * The client that app.service.ServiceClient holds. ServiceClient calls none of its members.
 */
public class z_2 {
}
