/*
 * Checks that each content kind comes back from its wire bytes as the same kind with the same
 * values. roundTrip passes a content through AbsContent.serialize and then AbsContent.parse, and
 * the tests compare the kind and fields that come back. The JSON kinds (a voucher, a task and a
 * data type with no kind of its own) and the file kinds (a photo with fast thumb and caption, and
 * a document) go through it. A peer's unique id and byte form, and a transaction's JSON, are
 * checked the same way without it.
 */
package im.actor.core.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.actor.core.api.ApiFileLocation;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.DocumentContent;
import im.actor.core.entity.content.FastThumb;
import im.actor.core.entity.content.FileRemoteSource;
import im.actor.core.entity.content.JsonContent;
import im.actor.core.entity.content.PhotoContent;
import im.actor.core.entity.content.VoucherContent;
import im.actor.core.entity.content.system.TaskContent;
import im.actor.core.entity.content.system.TransactionContent;
import im.actor.runtime.Zip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Contents are stored and sent as their wire message: each must come back from that form as the
 * same kind with the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentConversionTest {

    /**
     * Serializes and then parses, so every later assertion reads only what the bytes carried.
     */
    private static AbsContent roundTrip(AbsContent content) throws Exception {
        return AbsContent.parse(AbsContent.serialize(content));
    }

    @Test
    public void jsonContentComesBackAsItsKind() throws Exception {
        // The voucher carries an account number, a list of two amounts and a maximum, which are
        // read back after the round trip; the instanceof check requires parse to return a
        // VoucherContent and not a plain JsonContent.
        VoucherContent voucher = VoucherContent.create("Gift", "desc", "ref-1", "sara", 7, "ACC-9", "t1",
                3L, null, null, null, Arrays.asList(100L, 250L), 500L, null, "IRR", 1700000000000L);
        AbsContent back = roundTrip(voucher);
        assertTrue(back instanceof VoucherContent);
        assertEquals("ACC-9", ((VoucherContent) back).getAccountNumber());
        assertEquals(Arrays.asList(100L, 250L), ((VoucherContent) back).getAmounts());
        assertEquals(Long.valueOf(500), ((VoucherContent) back).getMaxAmount());

        // A task with a title and a one-element Integer array; only its kind is checked after the
        // round trip.
        TaskContent task = TaskContent.create("Fix", null, 1, new Integer[]{4}, null, true);
        assertTrue(roundTrip(task) instanceof TaskContent);

        // A data type with no kind of its own stays plain JSON, its text unchanged.
        String raw = "{\"dataType\":\"exam\",\"data\":{\"title\":\"Quiz\"}}";
        // The text first becomes an API JSON message and then a content through fromMessage, as a
        // received message would, before the round trip; the text compared at the end is the same
        // string given at the start.
        AbsContent exam = roundTrip(AbsContent.fromMessage(Zip.createApiJsonMessage(raw)));
        assertTrue(exam instanceof JsonContent);
        assertEquals(raw, ((JsonContent) exam).getRawJson());
    }

    @Test
    public void documentContentKeepsFileThumbAndCaption() throws Exception {
        // The negative access hash, -22, checks that the sign of the long survives the round trip
        // along with id 11 and size 2048.
        FileReference ref = new FileReference(new ApiFileLocation(11L, -22L), "cat.jpg", 2048);
        byte[] thumb = {1, 2, 3};
        PhotoContent photo = PhotoContent.createRemotePhoto(ref, 640, 480, new FastThumb(9, 8, thumb), "look");
        AbsContent back = roundTrip(photo);
        assertTrue(back instanceof PhotoContent);
        PhotoContent p = (PhotoContent) back;
        assertEquals(640, p.getW());
        assertEquals(480, p.getH());
        assertEquals("look", p.getCaption().getText());
        assertArrayEquals(thumb, p.getFastThumb().getImage());
        // The cast would throw unless a photo created from a remote reference comes back with a
        // remote source holding the same file id, hash and size.
        FileReference r = ((FileRemoteSource) p.getSource()).getFileReference();
        assertEquals(11L, r.getFileId());
        assertEquals(-22L, r.getAccessHash());
        assertEquals(2048, r.getFileSize());
        assertEquals("cat.jpg", p.getName());

        // Removing the caption changes what is sent, not only what is shown.
        PhotoContent copy = new PhotoContent(p.getContentContainer());
        copy.removeCaption();
        PhotoContent sent = (PhotoContent) roundTrip(copy);
        assertNull(sent.getCaption());
        assertEquals(640, sent.getW());
        assertEquals("look", p.getCaption().getText());

        // The name is given as Report.PDF and getExt must return pdf, so the extension comes back
        // lower-cased; the exact class comparison fails for a subclass where instanceof would
        // pass.
        DocumentContent doc = DocumentContent.createRemoteDocument(
                new FileReference(new ApiFileLocation(1L, 2L), "Report.PDF", 10), null, null);
        AbsContent docBack = roundTrip(doc);
        assertEquals(DocumentContent.class, docBack.getClass());
        assertEquals("pdf", ((DocumentContent) docBack).getExt());
    }

    @Test
    public void peerUniqueIdKeepsTypeAndId() throws Exception {
        // A user's unique id is its plain id, 5, while a group with the same id must get a
        // different long, so the type is held in the unique id along with the id.
        assertEquals(5L, Peer.user(5).getUniqueId());
        assertNotEquals(Peer.user(5).getUniqueId(), Peer.group(5).getUniqueId());
        // Group -3 and Integer.MIN_VALUE check that a negative int survives packing into the long
        // and back, through fromUniqueId and through the byte form alike.
        for (Peer peer : new Peer[]{Peer.user(5), Peer.group(5), Peer.group(-3), Peer.user(Integer.MIN_VALUE)}) {
            assertEquals(peer, Peer.fromUniqueId(peer.getUniqueId()));
            assertEquals(peer, Peer.fromBytes(peer.toByteArray()));
        }
        assertEquals(PeerType.GROUP, Peer.fromUniqueId(Peer.group(-3).getUniqueId()).getPeerType());
        assertEquals(-3, Peer.fromUniqueId(Peer.group(-3).getUniqueId()).getPeerId());
    }

    @Test
    public void transactionKeepsItsCategoryAndSource() throws Exception {
        // Only the title, category_id and source_id are read back, and fromJson parses
        // getRawJson's text directly rather than going through serialize and parse.
        TransactionContent created = TransactionContent.create(1, 2500, "Rent", 3, 4, 1700000000000L);
        TransactionContent back = TransactionContent.fromJson(created.getRawJson());
        assertEquals("Rent", back.title);
        assertEquals(3, back.category_id);
        assertEquals(4, back.source_id);
    }
}
