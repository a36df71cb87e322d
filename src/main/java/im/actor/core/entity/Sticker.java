package im.actor.core.entity;

import im.actor.core.api.ApiFileLocation;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

/**
 * A sticker the user picked to send: one of a pack's, shown by its image file.
 */
public class Sticker {

    /**
     * The sticker as its pack's JSON lists it: id, fileId, accessHash and fileSize.
     */
    static Sticker fromJson(int collectionId, JSONObject json) throws JSONException {
        return new Sticker(json.getInt("id"), collectionId, new FileReference(
                new ApiFileLocation(json.getLong("fileId"), json.getLong("accessHash")), "sticker.png", json.getInt("fileSize")));
    }

    private final int id;
    private final int collectionId;
    private final FileReference image;

    public Sticker(int id, int collectionId, FileReference image) {
        this.id = id;
        this.collectionId = collectionId;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public FileReference getImage() {
        return image;
    }
}
