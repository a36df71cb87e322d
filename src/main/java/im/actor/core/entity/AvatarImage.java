/*
 * Turns one server avatar size into a FileReference that holds that image's file location and size
 * under the fixed name avatar.jpg.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiAvatarImage;

public class AvatarImage {

    private final FileReference fileReference;

    public AvatarImage(ApiAvatarImage image) {
        fileReference = new FileReference(image.getFileLocation(), "avatar.jpg", image.getFileSize());
    }

    public FileReference getFileReference() {
        return fileReference;
    }
}
