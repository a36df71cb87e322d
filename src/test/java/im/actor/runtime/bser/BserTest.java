/*
 * Checks the Bser encoding through ApiUser in three cases. Fields that ApiUser does not know are
 * kept across a parse and re-serialize, a record lacking required fields fails to parse, and data
 * cut short fails. Records are built with BserWriter over DataOutput and read back with
 * Bser.parse, or with BserValues for raw fields.
 */
package im.actor.runtime.bser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiSex;
import im.actor.core.api.ApiStringValue;
import im.actor.core.api.ApiUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BserTest {

    private static ApiUser user() {
        ApiMapValue ext = new ApiMapValue(Collections.singletonList(
                new ApiMapValueItem("admin_roles", new ApiStringValue("admin"))));
        // A negative id and an access hash just above Long.MIN_VALUE check that signs survive the
        // round trip.
        return new ApiUser(-7, Long.MIN_VALUE + 3, "Sara", null, "sara", ApiSex.FEMALE, null, null, ext,
                true, null, "Ahmadi", null, null, 1700000000000L);
    }

    @Test
    public void unmappedFieldsSurviveParseAndSerialize() throws IOException {
        DataOutput out = new DataOutput();
        BserWriter writer = new BserWriter(out);
        user().serialize(writer);
        // Fields 40 to 42 are unknown to ApiUser; field 41 is written twice to form a repeated
        // field.
        writer.writeString(40, "a newer field");
        writer.writeLong(41, -3);
        writer.writeLong(41, 9);
        writer.writeDouble(42, 2.5);

        // Parsing and serializing again must carry the unknown fields into the new bytes.
        byte[] written = Bser.parse(new ApiUser(), out.toByteArray()).toByteArray();

        ApiUser back = Bser.parse(new ApiUser(), written);
        assertEquals(-7, back.getId());
        assertEquals(Long.MIN_VALUE + 3, back.getAccessHash());
        assertEquals(ApiSex.FEMALE, back.getSex());
        assertEquals("admin", ((ApiStringValue) back.getExt().getItems().get(0).getValue()).getText());
        assertEquals(Boolean.TRUE, back.isAdmin());
        // An optional field that was never written reads back as null, not false.
        assertNull(back.isBot());
        BserValues values = new BserValues(written);
        assertEquals("a newer field", values.getString(40));
        // Both values of field 41 come back, in the order they were written.
        assertEquals(Arrays.asList(-3L, 9L), values.getRepeatedLong(41));
        assertEquals(2.5, values.getDouble(42), 0);
    }

    @Test
    public void missingRequiredFieldFails() throws IOException {
        DataOutput out = new DataOutput();
        BserWriter writer = new BserWriter(out);
        // Only fields 1, 2 and 23 are present, so parsing is expected to throw IOException.
        writer.writeInt(1, 7);
        writer.writeLong(2, 1);
        writer.writeLong(23, 0);
        try {
            Bser.parse(new ApiUser(), out.toByteArray());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void truncatedDataFails() {
        byte[] data = user().toByteArray();
        try {
            // Dropping the final byte cuts the last field short, which must fail with IOException.
            Bser.parse(new ApiUser(), Arrays.copyOf(data, data.length - 1));
            fail();
        } catch (IOException expected) {
        }
    }
}
