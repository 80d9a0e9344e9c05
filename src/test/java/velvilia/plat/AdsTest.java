/*
 * Builds Ads from JSON and checks its getters, the defaults for absent keys, and a Parcel round
 * trip through writeToParcel and CREATOR. marshall turns an object into bytes so two objects can
 * be compared whole. An element of a list that lacks its wrapping key must make the constructor
 * throw.
 */
package velvilia.plat;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Equal byte arrays for two Ads mean they wrote the same values in the same order, which
     * compares every parceled field at once.
     */
    private static byte[] marshall(Ads ads) {
        Parcel p = Parcel.obtain();
        ads.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    private static Ads roundTrip(Ads ads) {
        Parcel p = Parcel.obtain();
        ads.writeToParcel(p, 0);
        // Writing leaves the position at the end of the data, so the parcel must be rewound before
        // CREATOR reads it.
        p.setDataPosition(0);
        Ads back = Ads.CREATOR.createFromParcel(p);
        p.recycle();
        return back;
    }

    @Test
    public void fromJsonWithDefaultsAndListsSurvivesParcel() throws Exception {
        // List elements come wrapped in a key per list: "column" for table, "ad_step" for cks and
        // "deep" for dps.
        Ads ads = new Ads(new JSONObject("{\"id\":7,\"ad_name\":\"Notes\",\"package_name\":\"com.example.notes\","
                + "\"award\":1.5,\"a_status\":20,\"left_time\":60,"
                + "\"table\":[{\"column\":{\"title\":\"install\"}},{\"column\":{\"title\":\"open\"}}],"
                + "\"cks\":[{\"ad_step\":{\"step\":1}}],\"dps\":[{\"deep\":{\"day\":2}}]}"));
        assertEquals(7, ads.getId());
        assertEquals("Notes", ads.getName());
        // promo, guide and gift packs are absent from the JSON, so the next three lines check
        // their defaults: "", "guide" and "".
        assertEquals(Ads.A_STATUS_READY_C, ads.getStatus());
        assertEquals("", ads.getPromo());
        assertEquals("guide", ads.getGuide());
        assertEquals("", ads.getGiftPacks());
        assertEquals(60, ads.getLeftTime());
        assertEquals(2, ads.getColumnList().size());
        assertEquals(1, ads.getCksList().size());
        assertEquals(1, ads.getDpsList().size());

        Ads back = roundTrip(ads);
        assertEquals("com.example.notes", back.getPackageName());
        assertEquals(1.5, back.getAward(), 0);
        assertEquals(2, back.getColumnList().size());
        // every field and every list element's JSON comes back as it went
        assertArrayEquals(marshall(ads), marshall(back));
    }

    @Test
    public void absentListsParcelAsEmptyAndBadElementsFail() throws Exception {
        // With only "id" given, the three lists must survive the parcel as empty lists, and
        // realtime must read 0.
        Ads back = roundTrip(new Ads(new JSONObject("{\"id\":1}")));
        assertTrue(back.getColumnList().isEmpty());
        assertTrue(back.getCksList().isEmpty());
        assertTrue(back.getDpsList().isEmpty());
        assertEquals(0, back.getRealtime());

        try {
            // The element has "title" but no "column", so the whole construction must abort with
            // JSONException instead of skipping that element.
            new Ads(new JSONObject("{\"table\":[{\"title\":\"no column key\"}]}"));
            fail("an element without \"column\" must abort the parse");
        } catch (JSONException expected) {
        }
    }
}
