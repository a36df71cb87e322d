/*
 * Checks that objects and arrays taken from a parsed JSONObject are edited in place, that output
 * keeps keys in the order they were added, and that a missing key or malformed text fails with
 * this package's JSONException.
 */
package im.actor.runtime.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONObjectTest {

    @Test
    public void nestedValuesAreEditedInPlaceAndFailuresAreThisPackagesException() throws Exception {
        JSONObject o = new JSONObject("{\"data\":{\"a\":1},\"rows\":[{\"b\":2}]}");
        o.getJSONObject("data").put("c", new JSONArray().put(3).put(new JSONObject().put("d", "x")));
        ((JSONArray) o.get("rows")).getJSONObject(0).put("b", 5);

        assertEquals("{\"data\":{\"a\":1,\"c\":[3,{\"d\":\"x\"}]},\"rows\":[{\"b\":5}]}", o.toString());
        assertThrows(JSONException.class, () -> o.getString("missing"));
        assertThrows(JSONException.class, () -> new JSONArray("{"));
    }
}
