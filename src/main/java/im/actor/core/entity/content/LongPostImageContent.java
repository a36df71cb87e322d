package im.actor.core.entity.content;

import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

/**
 * An uploaded image of a long post, kept in the post's JSON under "images".
 */
public class LongPostImageContent {

    private final Long id;
    private final Long hash;
    private final String name;
    private final Integer size;
    private final String fastThumbData;
    private final Integer width;
    private final Integer height;
    private final String url;

    /**
     * With json, the image is read from it and the other arguments are ignored.
     */
    public LongPostImageContent(JSONObject json, Long id, Long hash, String name, long size, String fastThumbData, int width, int height) throws JSONException {
        this.id = json != null ? json.getLong("id") : id;
        this.hash = json != null ? json.getLong("hash") : hash;
        this.name = json != null ? json.getString("name") : name;
        this.size = json != null ? json.getInt("size") : (int) size;
        this.fastThumbData = json != null ? json.optString("fastThumb") : fastThumbData;
        this.width = json != null ? json.getInt("width") : width;
        this.height = json != null ? json.getInt("height") : height;
        this.url = json != null ? json.optString("url", null) : null;
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("hash", hash);
        o.put("name", name);
        o.put("size", size);
        o.put("fastThumb", fastThumbData);
        o.put("width", width);
        o.put("height", height);
        o.put("url", url);
        return o;
    }

    /**
     * The address of an image that is not one of the messenger's files, if so.
     */
    public String getUrl() {
        return url;
    }

    public Long getId() {
        return id;
    }

    public Long getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public Integer getSize() {
        return size;
    }

    public String getFastThumbData() {
        return fastThumbData;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
