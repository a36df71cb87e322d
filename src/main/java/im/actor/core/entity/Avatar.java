package im.actor.core.entity;

import im.actor.core.api.ApiAvatar;

/**
 * A user's or group's picture in the sizes the server keeps; a size it does not have is null.
 */
public class Avatar {

    private final ApiAvatar wrapped;
    private final AvatarImage smallImage;
    private final AvatarImage largeImage;

    public Avatar(ApiAvatar avatar) {
        wrapped = avatar;
        smallImage = avatar.getSmallImage() != null ? new AvatarImage(avatar.getSmallImage()) : null;
        largeImage = avatar.getLargeImage() != null ? new AvatarImage(avatar.getLargeImage()) : null;
    }

    public ApiAvatar toApi() {
        return wrapped;
    }

    public AvatarImage getSmallImage() {
        return smallImage;
    }

    public AvatarImage getLargeImage() {
        return largeImage;
    }
}
