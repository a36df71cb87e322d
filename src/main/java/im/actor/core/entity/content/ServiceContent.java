/*
 * Holds the text of a service message, read once from the wire message; subclasses such as
 * ServiceGroupAct add the fields of their own extension.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiServiceMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class ServiceContent extends AbsContent {

    private final String compatText;

    public ServiceContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        compatText = ((ApiServiceMessage) contentContainer.getMessage()).getText();
    }

    public String getCompatText() {
        return compatText;
    }
}
