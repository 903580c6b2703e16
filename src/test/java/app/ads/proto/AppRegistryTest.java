/*
 * Checks that AppRegistry.getInstance keeps handing back the first instance it built, whatever
 * context is passed later and after a listener is registered on it.
 */
package app.ads.proto;

import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;

import app.events.EventListener;

import org.junit.Test;

public class AppRegistryTest {

    @Test
    public void firstInstanceIsKeptAndLaterContextsAreIgnored() {
        AppRegistry first = AppRegistry.getInstance(new ContextWrapper(null));
        assertSame(first, AppRegistry.getInstance(new ContextWrapper(null)));
        first.registerListener(new EventListener() { });
        assertSame(first, AppRegistry.getInstance(new ContextWrapper(null)));
    }
}
