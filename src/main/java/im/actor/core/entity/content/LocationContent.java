/*
 * Reads a location message: the constructor decodes the JSON wire message and keeps the latitude
 * and longitude from its data object, which the getters then return.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

/**
 * {"dataType": "location", "data": {"latitude": ..., "longitude": ...}}
 */
public class LocationContent extends AbsContent {

    private final double latitude;
    private final double longitude;

    public LocationContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        // The strict getJSONObject and getDouble readers are used here, not the opt readers, so a
        // missing data object or coordinate ends in JSONException and no content is built.
        JSONObject data = new JSONObject(Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage())).getJSONObject("data");
        latitude = data.getDouble("latitude");
        longitude = data.getDouble("longitude");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
