package im.actor.core.entity.content;

import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class StickerContent extends AbsContent {

    public StickerContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
    }
}
