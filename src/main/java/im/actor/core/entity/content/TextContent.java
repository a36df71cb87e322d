/*
 * A text message whose constructor copies the text out of the wire message; a message of another
 * kind fails the cast with ClassCastException.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiTextMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class TextContent extends AbsContent {

    private final String text;

    public TextContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        text = ((ApiTextMessage) contentContainer.getMessage()).getText();
    }

    public String getText() {
        return text;
    }
}
