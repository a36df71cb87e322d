/*
 * Models a task entry sent as JSON content with dataType "task", covering title, status, list,
 * members, tags, dates, effort figures and free-form text fields. There are two create overloads:
 * one takes every field, and the other takes a short set with the status as an int code. Both
 * finish by parsing the text through fromJson into the constructor. The constructor copies the
 * data object into public fields, turning JSON arrays into primitive or String arrays and mapping
 * certain zero or NaN readings to null. diff compares two parsed instances field by field and
 * returns a map of the changed values under short keys.
 */
package im.actor.core.entity.content.system;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.core.util.JavaUtil;
import im.actor.runtime.Zip;
import im.actor.runtime.collections.ArrayUtils;
import im.actor.runtime.json.JSONArray;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskContent extends AbsContent implements EntityContent<TaskContent> {

    public static final String DATA_TYPE = "task";

    /**
     * Every scalar argument is written unconditionally. The description is written only when
     * non-null, and the four arrays only when non-null and non-empty.
     */
    public static TaskContent create(String title, String description, TaskStatus status, long list_id,
                                     Integer[] members, Long[] tagIds, long sort_key,
                                     Boolean admin_accepted,
                                     Integer num,
                                     Long _start_date,
                                     Long _due_date,
                                     Double _weight,
                                     Long _budget,
                                     Integer _estimated_time,
                                     Integer _spent_time,
                                     Integer _progress,
                                     String _checklist,
                                     String _custom_fields,
                                     String _project_title,
                                     String[] _tag_titles,
                                     String[] _tag_colors,
                                     String _schema_custom_field) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("dataType", DATA_TYPE);

            JSONObject data = new JSONObject();
            // Both overloads write the constant "task": 1 entry, and the constructor does not read
            // it.
            data.put("task", 1);
            data.put("_title", title);
            if (description != null) {
                data.put("_description", description);
            }
            // The status is put as the TaskStatus object itself, and the constructor reads it back
            // with optString.
            data.put("_status", status);
            data.put("_list_id", list_id);
            // An empty members array is omitted just like a null one, so after parsing both cases
            // leave member_user_ids null.
            if (members != null && members.length > 0) {
                JSONArray array = new JSONArray();
                for (Integer it : members) {
                    array.put(it.intValue());
                }
                data.put("member_user_ids", array);
            }
            if (tagIds != null && tagIds.length > 0) {
                JSONArray array = new JSONArray();
                for (Long it : tagIds) {
                    array.put(it.longValue());
                }
                data.put("_tag_ids", array);
            }


            data.put("_sort_key", sort_key);
            data.put("admin_accepted", admin_accepted);
            data.put("num", num);
            data.put("_start_date", _start_date);
            data.put("_due_date", _due_date);
            data.put("_weight", _weight);
            data.put("_budget", _budget);
            data.put("_estimated_time", _estimated_time);
            data.put("_spent_time", _spent_time);
            data.put("_progress", _progress);
            data.put("_checklist", _checklist);
            data.put("_custom_fields", _custom_fields);
            data.put("_project_title", _project_title);

            if (_tag_titles != null && _tag_titles.length > 0) {
                JSONArray array = new JSONArray();
                for (String it : _tag_titles) {
                    array.put(it);
                }
                data.put("_tag_titles", array);
            }

            if (_tag_colors != null && _tag_colors.length > 0) {
                JSONArray array = new JSONArray();
                for (String it : _tag_colors) {
                    array.put(it);
                }
                data.put("_tag_colors", array);
            }

            data.put("_schema_custom_field", _schema_custom_field);

            obj.put("data", data);
            // Failures while building or parsing are rethrown as an unchecked RuntimeException
            // that wraps the cause.
            return fromJson(obj.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * In this shorter overload, the int status goes through TaskStatus.parse, so 2 becomes DOING
     * and an unknown 9 becomes NOT_STARTED. The list id, sort key, dates and effort fields are
     * left out of the JSON.
     */
    public static TaskContent create(String title, String description, int status,
                                     Integer[] members, Long[] tagIds,
                                     boolean admin_accepted) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("dataType", DATA_TYPE);

            JSONObject data = new JSONObject();
            data.put("task", 1);
            data.put("_status", TaskStatus.parse(status));
            data.put("_title", title);
            if (description != null) {
                data.put("_description", description);
            }
            if (members != null && members.length > 0) {
                JSONArray array = new JSONArray();
                for (Integer it : members) {
                    array.put(it.intValue());
                }
                data.put("member_user_ids", array);
            }
            if (tagIds != null && tagIds.length > 0) {
                JSONArray array = new JSONArray();
                for (Long it : tagIds) {
                    array.put(it.longValue());
                }
                data.put("_tag_ids", array);
            }

            data.put("admin_accepted", admin_accepted);
            obj.put("data", data);
            return TaskContent.fromJson(obj.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TaskContent fromJson(String rawJson) throws JSONException {
        return new TaskContent(new ContentRemoteContainer(Zip.createApiJsonMessage(rawJson)));
    }

    /**
     * The constructor fills these public fields once from the data object, and diff compares them.
     * The arrays stay null when the JSON array is absent or empty.
     */
    public TaskStatus _status;
    public String _title;
    public String _description;
    public Integer _progress;
    public long _list_id;
    public int[] member_user_ids;

    public long _sort_key;
    public boolean admin_accepted;
    public Integer num;
    public Long _start_date;
    public Long _due_date;
    public Double _weight;
    public Integer _budget;
    public Integer _estimated_time;
    public Integer _spent_time;
    public String _custom_fields;
    public String _project_title;
    public long[] _tag_ids;
    public String[] _tag_titles;
    public String[] _tag_colors;
    public String _checklist;
    public String _schema_custom_field;

    public TaskContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        JSONObject o = new JSONObject(getRawJson()).getJSONObject("data");
        // The status is stored as text and matched to a constant name. Missing or unrecognized
        // text yields NOT_STARTED.
        this._status = TaskStatus.fromString(o.optString("_status"));
        this._title = o.optString("_title");
        this._description = o.optString("_description");
        // Unlike budget, _progress and num keep a zero reading as 0 rather than turning it into
        // null.
        this._progress =  o.optInt("_progress");
        this._list_id= o.optLong("_list_id");
        JSONArray memberIds = o.optJSONArray("member_user_ids");
        // Array entries are gathered into a list and then copied, in JSON order, into a primitive
        // int array of the same length.
        if (memberIds != null && memberIds.length() != 0) {
            List<Integer> members = new ArrayList<>();
            for (int i = 0; i < memberIds.length(); i++) {
                members.add(memberIds.getInt(i));
            }
            int[] tmp_array = new int[members.size()];
            for (int i = 0; i < members.size(); i++) {
                tmp_array[i] = members.get(i);
            }
            this.member_user_ids = tmp_array;
        }
        this._sort_key = o.optLong("_sort_key");
        this.admin_accepted = o.optBoolean("admin_accepted");
        this.num = o.optInt("num");
        this._start_date = o.optLong("_start_date");
        this._due_date = o.optLong("_due_date");
        // A NaN weight reading becomes null; otherwise the double is boxed. optDouble is called
        // twice, once for the test and once for the value.
        if (Double.isNaN(o.optDouble("_weight"))) {
            this._weight = null;
        } else {
            this._weight = o.optDouble("_weight");
        }
        // Budget, estimated time and spent time use 0 as the marker for no value: a reading of 0
        // becomes null. For example, a spent time of 0 cannot be told apart from none.
        if (o.optInt("_budget") == 0) {
            this._budget = null;
        } else {
            this._budget = o.optInt("_budget");
        }
        if (o.optInt("_estimated_time") == 0) {
            this._estimated_time = null;
        } else {
            this._estimated_time = o.optInt("_estimated_time");
        }
        if (o.optInt("_spent_time") == 0) {
            this._spent_time = null;
        } else {
            this._spent_time = o.optInt("_spent_time");
        }
        this._custom_fields = o.optString("_custom_fields");
        this._project_title = o.optString("_project_title");
        // Tag ids, titles and colours follow the same list-then-array copy as members, and each
        // ends up null when its array is missing or empty.
        JSONArray tagIds = o.optJSONArray("_tag_ids");
        if (tagIds != null && tagIds.length() != 0) {
            List<Long> tags = new ArrayList<>();
            for (int i = 0; i < tagIds.length(); i++) {
                tags.add(tagIds.getLong(i));
            }
            long[] tmp_array = new long[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                tmp_array[i] = tags.get(i);
            }
            this._tag_ids = tmp_array;
        }
        JSONArray tagTitles = o.optJSONArray("_tag_titles");
        if (tagTitles != null && tagTitles.length() != 0) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < tagTitles.length(); i++) {
                tags.add(tagTitles.getString(i));
            }
            String[] tmp_array = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                tmp_array[i] = tags.get(i);
            }
            this._tag_titles = tmp_array;
        }
        JSONArray tagColors = o.optJSONArray("_tag_colors");
        if (tagColors != null && tagColors.length() != 0) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < tagColors.length(); i++) {
                tags.add(tagColors.getString(i));
            }
            String[] tmp_array = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                tmp_array[i] = tags.get(i);
            }
            this._tag_colors = tmp_array;
        }
        this._checklist = o.optString("_checklist");
        this._schema_custom_field = o.optString("_schema_custom_field");
    }

    /**
     * The text is taken from the container's ApiJsonMessage through Zip on each call rather than
     * cached. The constructor depends on it to parse the data object.
     */
    public String getRawJson() {
        return Zip.getRawJson((ApiJsonMessage) getContentContainer().getMessage());
    }

    @Override
    public HashMap<String, Object> diff(TaskContent model) {
        // Each entry holds this instance's value when it differs from model's. For example,
        // model._title "Plan" and this._title "Plan v2" give {"title": "Plan v2"}. An empty map
        // means none of the compared fields changed.
        HashMap<String, Object> data = new HashMap<>();
        // Enum constants are unique, so reference comparison is enough for the status.
        if (model._status != this._status) {
            data.put("status", this._status);
        }
        if (!JavaUtil.equalsE(model._title, this._title)) {
            data.put("title", this._title);
        }
        if (!JavaUtil.equalsE(model._description, this._description)) {
            data.put("desc", this._description);
        }
        if (model._list_id != this._list_id) {
            data.put("list", _list_id);
        }
        // Member and tag arrays are compared through ArrayUtils helpers rather than by reference,
        // and the changed value put in the map is the array itself.
        if (!ArrayUtils.equalsIntArrayNullEmptyIgnore(model.member_user_ids, this.member_user_ids)) {
            data.put("members", this.member_user_ids);
        }
        if (!ArrayUtils.equalsLongArrayNullEmptyIgnore(model._tag_ids, this._tag_ids)) {
            data.put("tags", this._tag_ids);
        }
        if (!ArrayUtils.equalsIntArrayNullEmptyIgnore(model.member_user_ids, this.member_user_ids)) {
            data.put("members", this.member_user_ids);
        }
        if (model.admin_accepted != this.admin_accepted) {
            data.put("accepted", this.admin_accepted);
        }

        // From here on, each boxed or String field goes through JavaUtil.equalsE. The map key is
        // the field name without its leading underscore, so _due_date is reported as due_date.
        if (!JavaUtil.equalsE(model.num, this.num)) {
            data.put("num", this.num);
        }

        if (!JavaUtil.equalsE(model._start_date, this._start_date)) {
            data.put("start_date", this._start_date);
        }

        if (!JavaUtil.equalsE(model._due_date, this._due_date)) {
            data.put("due_date", this._due_date);
        }

        if (!JavaUtil.equalsE(model._weight, this._weight)) {
            data.put("weight", this._weight);
        }

        if (!JavaUtil.equalsE(model._budget, this._budget)) {
            data.put("budget", this._budget);
        }

        if (!JavaUtil.equalsE(model._estimated_time, this._estimated_time)) {
            data.put("estimated_time", this._estimated_time);
        }

        if (!JavaUtil.equalsE(model._spent_time, this._spent_time)) {
            data.put("spent_time", this._spent_time);
        }

        if (!JavaUtil.equalsE(model._progress, this._progress)) {
            data.put("progress", this._progress);
        }

        if (!JavaUtil.equalsE(model._custom_fields, this._custom_fields)) {
            data.put("custom_fields", this._custom_fields);
        }

        // _sort_key is a primitive long, so both values are boxed before JavaUtil.equalsE compares
        // them.
        if (!JavaUtil.equalsE(model._sort_key, this._sort_key)) {
            data.put("sort_key", this._sort_key);
        }

        if (!JavaUtil.equalsE(model._checklist, this._checklist)) {
            data.put("checklist", this._checklist);
        }

        // Fields without a check above, such as _project_title, _tag_titles, _tag_colors and
        // _schema_custom_field, never appear in the map.
        return data;
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }
}
