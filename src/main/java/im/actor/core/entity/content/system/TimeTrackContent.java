/*
 * Holds a time-tracking record carried as a JSON message whose "data" object stores start and end
 * dates, an extra duration and a description. create builds that JSON and passes its text to
 * fromJson, which wraps it in a remote container, and the constructor parses the same text back
 * into the public fields. diff and equals then work only on those parsed fields.
 */
package im.actor.core.entity.content.system;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.core.util.JavaUtil;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.HashMap;

public class TimeTrackContent extends AbsContent implements EntityContent<TimeTrackContent> {

    public final static String DATA_TYPE = "time_track";

    public long startDate;

    public long endDate;

    public int miscellaneousDuration;

    public String description;

    /**
     * A null description is stored as an empty string, and any failure while building or parsing
     * the JSON is rethrown as a RuntimeException, so callers need not handle JSONException.
     */
    public static TimeTrackContent create(long start_date, long end_date, int miscellaneous_duration, String description) {
        try {
            JSONObject result = new JSONObject();
            result.put("dataType", DATA_TYPE);

            JSONObject data = new JSONObject();
            data.put("start_date", start_date);
            data.put("end_date", end_date);
            if (description == null) {
                description = "";
            }
            data.put("miscellaneous_duration", miscellaneous_duration);
            data.put("description", description);
            result.put("data", data);

            return fromJson(result.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TimeTrackContent fromJson(String rawJson) throws JSONException {
        return new TimeTrackContent(new ContentRemoteContainer(Zip.createApiJsonMessage(rawJson)));
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }

    @Override
    public String getRawJson() {
        return Zip.getRawJson(((ApiJsonMessage)getContentContainer().getMessage()));
    }

    /**
     * Fields are read from this container's own raw JSON. A missing "data" object makes
     * getJSONObject fail, while missing keys inside it fall back to zero or an empty string.
     */
    public TimeTrackContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        JSONObject jsonObject = new JSONObject(getRawJson());
        jsonObject = jsonObject.getJSONObject("data");
        this.startDate = jsonObject.optLong("start_date", 0);
        this.endDate = jsonObject.optLong("end_date", 0);
        this.miscellaneousDuration = jsonObject.optInt("miscellaneous_duration", 0);
        this.description = jsonObject.optString("description", "");
    }

    /**
     * Returns only the fields that differ from the argument, holding this instance's values under
     * their JSON key names. For example, if only endDate differs, the map holds just end_date;
     * identical content gives an empty map.
     */
    @Override
    public HashMap<String, Object> diff(TimeTrackContent content) {
        HashMap<String, Object> update = new HashMap<String, Object>();
        if (content.startDate != startDate) {
            update.put("start_date", startDate);
        }
        if (content.endDate != endDate) {
            update.put("end_date", endDate);
        }
        if (content.miscellaneousDuration != miscellaneousDuration) {
            update.put("miscellaneous_duration", miscellaneousDuration);
        }
        if (!JavaUtil.equalsE(content.description, description)) {
            update.put("description", description);
        }
        return update;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeTrackContent)) return false;

        TimeTrackContent timeTrackContent = (TimeTrackContent) o;

        if (startDate != timeTrackContent.startDate) return false;
        if (endDate != timeTrackContent.endDate) return false;
        if (miscellaneousDuration != timeTrackContent.miscellaneousDuration) return false;
        return description.equals(timeTrackContent.description);
    }

    /**
     * Hashes on startDate alone, which stays consistent with equals because equal instances must
     * share startDate.
     */
    @Override
    public int hashCode() {
        return (int) startDate;
    }
}
