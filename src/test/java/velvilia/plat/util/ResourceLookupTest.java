/*
 * Looks up resources by name through ResourceLookup, using Robolectric's application context.
 * app_name must match R.string.app_name from both getString and getFormattedString. Unknown names
 * must give "" for strings and 0 for view and layout ids, not an exception.
 */
package velvilia.plat.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.obvadex.zhuanqian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

    @Test
    public void findsTheAppsResourcesByNameAndNothingForUnknownNames() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name), ResourceLookup.getString(context, "app_name"));
        assertEquals(context.getString(R.string.app_name), ResourceLookup.getFormattedString(context, "app_name"));

        assertEquals("", ResourceLookup.getString(context, "no_such_string"));
        assertEquals("", ResourceLookup.getFormattedString(context, "no_such_string"));
        assertEquals(0, ResourceLookup.getViewId(context, "no_such_view"));
        assertEquals(0, ResourceLookup.getLayoutId(context, "no_such_layout"));
    }
}
