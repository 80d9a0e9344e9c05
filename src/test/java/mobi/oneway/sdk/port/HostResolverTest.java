/*
 * Checks that resolveHost answers OK with the placement at once and reports the lookup later as a
 * RESOLVE event: COMPLETE with host and address, or FAILED with a reason code.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.oneway.sdk.OnewayPage;

/** The page's host lookups, answered as RESOLVE events for its placement. */
@RunWith(RobolectricTestRunner.class)
public class HostResolverTest {
    @Test
    public void resolvesFailsAndRejects() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        assertEquals("[\"pl1\"]", page.ok("HostResolver", "resolveHost", "pl1", "localhost").toString());
        assertEquals("[\"pl1\",\"localhost\",\"127.0.0.1\"]", page.event("RESOLVE", "COMPLETE", "pl1").toString());

        page.ok("HostResolver", "resolveHost", "pl2", "nonexistent.invalid");
        assertEquals("UNKNOWN_HOST", page.event("RESOLVE", "FAILED", "pl2").get(2));

        // The host "ab" is rejected with an ERROR answer, and a FAILED event carrying the same
        // code is still sent.
        assertEquals("INVALID_HOST", page.error("HostResolver", "resolveHost", "pl3", "ab"));
        assertEquals("INVALID_HOST", page.event("RESOLVE", "FAILED", "pl3").get(2));
    }
}
