/*
 * Checks the RPC parser and Bser decoding under Robolectric. Each test writes an object, through
 * toByteArray, buildContainer or a BserWriter, reads it back and compares the fields. One test
 * sends a wallet-transactions request and its response through RpcParser by header key. Another
 * shows that an unknown header raises IOException, and another that raw values decode to their own
 * subclass. The last two show that a user and a document carrying codes from a newer server still
 * decode, instead of failing the whole message.
 */
package im.actor.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import im.actor.core.api.parser.RpcParser;
import im.actor.core.api.rpc.RequestWalletTransactionsEx;
import im.actor.core.api.rpc.ResponseWalletTransactionsEx;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.DataOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RpcParserTest {

    private final RpcParser parser = new RpcParser();

    @Test
    public void requestAndResponseRoundTripByHeader() throws IOException {
        // The fifth to seventh arguments come back from includeDone, includePending and
        // includeCanceled as TRUE, null and FALSE. So a null optional flag stays distinct from
        // false. The null after 1000L comes back as a null toDate.
        RequestWalletTransactionsEx request = new RequestWalletTransactionsEx(20, 10, "ACC-1", false,
                true, null, false, 1000L, null, "V-9", Arrays.asList("DPS", "CWT"));
        // The request's own header key picks the class to decode. The cast holds only if the
        // parser maps that key back to RequestWalletTransactionsEx.
        RequestWalletTransactionsEx sent = (RequestWalletTransactionsEx) parser.read(
                request.getHeaderKey(), request.toByteArray());
        assertEquals(20, sent.getOffset());
        assertEquals(10, sent.getLimit());
        assertEquals("ACC-1", sent.getAccountNumber());
        assertEquals(Boolean.TRUE, sent.includeDone());
        assertNull(sent.includePending());
        assertEquals(Boolean.FALSE, sent.includeCanceled());
        assertEquals(Long.valueOf(1000L), sent.getFromDate());
        assertNull(sent.getToDate());
        assertEquals(Arrays.asList("DPS", "CWT"), sent.getTransactionTypes());

        // The negative amount checks that signed longs survive encoding. The user id and the last
        // string are checked after decoding to show that the trailing fields still line up.
        ApiWalletTransaction tx = new ApiWalletTransaction(3L, "R-1", "ACC-1", -5000L, 12000L, "IRR", "DONE",
                "CWT", 1700000000000L, 1700000000001L, 1700000000002L, "", 11, 0, "", "sara");
        ResponseWalletTransactionsEx response = new ResponseWalletTransactionsEx(Collections.singletonList(tx), 41);
        // Responses are read by their HEADER constant. The count of 41 differs from the one-item
        // list, so the test checks both fields separately.
        ResponseWalletTransactionsEx received = (ResponseWalletTransactionsEx) parser.read(
                ResponseWalletTransactionsEx.HEADER, response.toByteArray());
        assertEquals(41, received.getCount());
        assertEquals(1, received.getTransactions().size());
        ApiWalletTransaction got = received.getTransactions().get(0);
        assertEquals(-5000L, got.getAmount());
        assertEquals("CWT", got.getTypeCode());
        assertEquals(11, got.getUserId());
        assertEquals("sara", got.getUsername());
    }

    @Test
    public void unknownHeaderIsRejected() {
        try {
            // No class is expected for this header, so read must throw IOException. Returning
            // anything else reaches fail.
            parser.read(0x7ffffff, new byte[0]);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void rawValuesComeBackAsTheirOwnKind() throws IOException {
        ApiMapValue ext = new ApiMapValue(Arrays.asList(
                new ApiMapValueItem("attachment", new ApiStringValue("file")),
                new ApiMapValueItem("receiver-id", new ApiLongValue(-42)),
                new ApiMapValueItem("is-public", new ApiBoolValue(true))));
        // buildContainer wraps the map together with its kind, and fromBytes uses that kind to
        // choose ApiMapValue. The items keep their order, so indexes 0 to 2 match the list above.
        ApiRawValue parsed = ApiRawValue.fromBytes(ext.buildContainer());
        assertTrue(parsed instanceof ApiMapValue);
        ApiMapValue map = (ApiMapValue) parsed;
        assertEquals("file", ((ApiStringValue) map.getItems().get(0).getValue()).getText());
        // A negative value checks that the long item keeps its sign.
        assertEquals(-42L, ((ApiLongValue) map.getItems().get(1).getValue()).getValue());
        assertTrue(((ApiBoolValue) map.getItems().get(2).getValue()).value());
    }

    @Test
    public void userWithASexCodeOfANewerServerStillDecodes() throws IOException {
        DataOutput out = new DataOutput();
        BserWriter writer = new BserWriter(out);
        // Fields are written by number rather than through ApiUser, so the test can place in field
        // 5 the value 4. The test expects ApiSex to have no case for that value.
        writer.writeInt(1, 7);
        writer.writeLong(2, 0);
        writer.writeString(3, "sara");
        writer.writeInt(5, 4);
        writer.writeLong(23, 1700000000000L);
        ApiUser user = Bser.parse(new ApiUser(), out.toByteArray());
        assertEquals("sara", user.getName());
        // The unlisted code decodes to UNSUPPORTED_VALUE rather than throwing, and the name in
        // field 3 still reads correctly.
        assertEquals(ApiSex.UNSUPPORTED_VALUE, user.getSex());
    }

    @Test
    public void documentOfAKindOfANewerServerStillDecodes() throws IOException {
        DataOutput kind = new DataOutput();
        BserWriter container = new BserWriter(kind);
        // The inner container holds kind 4 with empty content. The test expects the client to have
        // no class for that kind.
        container.writeInt(1, 4);
        container.writeBytes(2, new byte[0]);
        DataOutput out = new DataOutput();
        BserWriter writer = new BserWriter(out);
        writer.writeLong(1, 5);
        writer.writeLong(2, 0);
        writer.writeInt(3, 10);
        writer.writeString(4, "scan.heic");
        writer.writeString(5, "image/heic");
        // The container goes into field 7 of the document. An unknown kind there decodes to a null
        // ext, while the name in field 4 still reads.
        writer.writeBytes(7, kind.toByteArray());
        ApiDocumentMessage doc = Bser.parse(new ApiDocumentMessage(), out.toByteArray());
        assertEquals("scan.heic", doc.getName());
        assertNull(doc.getExt());
    }
}
