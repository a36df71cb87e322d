/*
 * Turns a sticker into a wire message and back. create copies the sticker's ids and its image's
 * file location and size into a sticker message. The constructor then rebuilds a Sticker from
 * exactly those fields.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiStickerMessage;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.Sticker;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class StickerContent extends AbsContent {

    public static StickerContent create(Sticker sticker) {
        return new StickerContent(new ContentRemoteContainer(new ApiStickerMessage(sticker.getId(),
                sticker.getCollectionId(), sticker.getImage().getFileLocation(), sticker.getImage().getFileSize())));
    }

    private final Sticker sticker;

    public StickerContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        ApiStickerMessage message = (ApiStickerMessage) contentContainer.getMessage();
        // The file name is always sticker.png here, because the wire message carries only the
        // image's location and size.
        sticker = new Sticker(message.getStickerId(), message.getCollectionId(),
                new FileReference(message.getFileLocation(), "sticker.png", message.getFileSize()));
    }

    public Sticker getSticker() {
        return sticker;
    }
}
