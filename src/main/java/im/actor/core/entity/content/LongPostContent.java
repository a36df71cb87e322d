/*
 * Builds and reads long posts, which are JSON messages with a title, an HTML body, an optional
 * source and link, a summary and a list of images. create writes the fields into a {dataType,
 * data} object, wraps its text as a wire message, and parses it back through the constructor, so a
 * created post and a received post are read the same way. The constructor reads each field
 * leniently and keys each image by its id.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONArray;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * {"dataType": "longpost", "data": {"title", "body" (html), "source", "sourceLink", "summary",
 * "images": [{"id", "hash", "name", "size", "fastThumb", "width", "height"}]}}
 */
public class LongPostContent extends AbsContent {

    public static final String DATA_TYPE = "longpost";

    /**
     * Only imageMap.values() are written, so the map's keys are dropped and the images appear in
     * the map's iteration order. A null map throws NullPointerException at the loop.
     */
    public static LongPostContent create(String title, String body, String source, String sourceLink, String summary,
                                         Map<Long, LongPostImageContent> imageMap) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("body", body);
        data.put("source", source);
        data.put("sourceLink", sourceLink);
        data.put("summary", summary);
        JSONArray images = new JSONArray();
        for (LongPostImageContent image : imageMap.values()) {
            images.put(image.toJson());
        }
        data.put("images", images);
        JSONObject obj = new JSONObject();
        obj.put("dataType", DATA_TYPE);
        obj.put("data", data);
        // The object's text goes through Zip.createApiJsonMessage and is parsed again by the
        // constructor, so the fields of the returned post come from the JSON and not from the
        // arguments.
        return new LongPostContent(new ContentRemoteContainer(Zip.createApiJsonMessage(obj.toString())));
    }

    private final String rawJson;
    private final String title;
    private final String body;
    private final String source;
    private final String sourceLink;
    private final String summary;
    /**
     * Keyed by each image's id; when two images share an id, only the last one read is kept.
     */
    private final Map<Long, LongPostImageContent> imageMap = new HashMap<>();

    public LongPostContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        rawJson = Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage());
        JSONObject data = new JSONObject(rawJson).getJSONObject("data");
        // optString gives an empty string for a missing title, body or summary, while source and
        // sourceLink below default to null.
        title = data.optString("title");
        body = data.optString("body");
        source = data.optString("source", null);
        sourceLink = data.optString("sourceLink", null);
        summary = data.optString("summary");
        JSONArray images = data.optJSONArray("images");
        // The null check lets a post without an images array load with an empty map.
        for (int i = 0; images != null && i < images.length(); i++) {
            // A JSON object is passed, so the constructor reads every field from it and the nulls
            // and zeros given here are not used.
            LongPostImageContent image = new LongPostImageContent(images.getJSONObject(i), null, null, null, 0, null, 0, 0);
            imageMap.put(image.getId(), image);
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSource() {
        return source;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getSummary() {
        return summary;
    }

    public Map<Long, LongPostImageContent> getImageMap() {
        return imageMap;
    }
}
