/*
 * Builds the Intents for the form screens. createIntent targets a class by name and copies every
 * extra of the calling activity. route adds the fragment id, and each public builder then adds its
 * PARAM_n values. Because the extras are copied, any key a builder does not overwrite keeps the
 * caller's value, so the PARAM keys mean different things per screen.
 */
package im.actor.core.modules.form.util;

import android.app.Activity;
import android.content.Intent;

import im.actor.core.entity.GroupType;
import im.actor.core.modules.common.util.EntityIntents;
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition;

/**
 * Each builder only returns an Intent for a form screen; the caller starts it. Every screen but
 * the clone goes through RouterActivity, chosen by "FRAGMENT_ID" (ids in FormConstants).
 */
public final class FormIntents extends EntityIntents {

    /** The screens are named, not linked, so that the chat list builds apart from the form screens. */
    private static Intent createIntent(Activity activity, String target) {
        // The target is named only by its class name string.
        Intent intent = new Intent().setClassName(activity, target);
        // getExtras is null when the calling intent carries no extras; otherwise putExtras copies
        // them all.
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        return intent;
    }

    private static Intent route(Activity activity, int fragment) {
        Intent intent = createIntent(activity, "im.actor.core.modules.form.controller.RouterActivity");
        intent.putExtra(FRAGMENT_ID, fragment);
        return intent;
    }

    public static Intent openEditor(Activity activity) {
        return route(activity, FormConstants.FRAG_EDITOR);
    }

    public static Intent openEditField(Activity activity, String tag, int type, boolean insideTable, String pageTag) {
        Intent intent = route(activity, FormConstants.FRAG_EDIT_FIELD);
        // A null tag means a new field; PARAM_3 tells the editor the field is a table column.
        intent.putExtra(PARAM_1, tag);
        intent.putExtra(PARAM_2, type);
        intent.putExtra(PARAM_3, insideTable);
        intent.putExtra(PARAM_4, pageTag);
        return intent;
    }

    public static Intent openPageEditor(Activity activity, String pageTag) {
        Intent intent = route(activity, FormConstants.FRAG_PAGE_EDITOR);
        intent.putExtra(PARAM_1, pageTag);
        return intent;
    }

    public static Intent openEntries(Activity activity) {
        return route(activity, FormConstants.FRAG_ENTRIES_ROOT);
    }

    /**
     * EntryFragment reads the entry under PARAM_2 and the pending flag under PARAM_3; the sender
     * goes under "rec_user_id" when the reader may see the entry's timeline.
     */
    public static Intent openEntry(Activity activity, long randomId, boolean isPending,
                                   boolean canReadTimeline, int senderId) {
        Intent intent = route(activity, FormConstants.FRAG_ENTRY);
        intent.putExtra(PARAM_2, randomId);
        intent.putExtra(PARAM_3, isPending);
        if (canReadTimeline) {
            // Without timeline access, "rec_user_id" is not put, so any copied value stays as it
            // was.
            intent.putExtra("rec_user_id", senderId);
        }
        return intent;
    }

    public static Intent openEntryPagesEditor(Activity activity) {
        // A new entry with no draft, through the overloads below.
        return openEntryPagesEditor(activity, 0);
    }

    public static Intent openEntryPagesEditor(Activity activity, long entryId) {
        return openEntryPagesEditor(activity, entryId, -1);
    }

    /**
     * entryId 0 means a new entry; draftId -1 means no draft to reopen.
     */
    public static Intent openEntryPagesEditor(Activity activity, long entryId, int draftId) {
        Intent intent = route(activity, FormConstants.FRAG_ENTRY_EDITOR);
        intent.putExtra(PARAM_1, entryId);
        intent.putExtra(PARAM_2, draftId);
        return intent;
    }

    public static Intent openSettings(Activity activity) {
        return route(activity, FormConstants.FRAG_SETTINGS);
    }

    public static Intent openCategories(Activity activity) {
        return route(activity, FormConstants.FRAG_FORM_CATEGORY);
    }

    public static Intent openSettingsExport(Activity activity) {
        return route(activity, FormConstants.FRAG_SETTINGS_EXPORT);
    }

    public static Intent openSettingsSurveyResults(Activity activity) {
        return route(activity, FormConstants.FRAG_SURVEY_RESULT);
    }

    /**
     * A plain Intent: the new group is made by CreateGroupActivity, which copies the source
     * group's settings when "FORM_CLONE_SOURCE_ID" is set.
     */
    public static Intent openSettingsClone(Activity activity, int peerId) {
        // Unlike createIntent, this copies none of the caller's extras.
        Intent intent = new Intent().setClassName(activity, "im.actor.sdk.controllers.compose.CreateGroupActivity");
        // The group type is passed as its value, so the new group is created as a form.
        intent.putExtra("type", GroupType.FORM.getValue());
        intent.putExtra("FORM_CLONE_SOURCE_ID", peerId);
        return intent;
    }

    public static Intent openQuestionResult(Activity activity, String tag) {
        Intent intent = route(activity, FormConstants.FRAG_QUESTION_RESULT);
        intent.putExtra(PARAM_1, tag);
        return intent;
    }

    public static Intent openTableEditor(Activity activity, String tag, String schema) {
        Intent intent = route(activity, FormConstants.FRAG_TABLE_EDITOR);
        intent.putExtra(PARAM_1, tag);
        intent.putExtra(PARAM_2, schema);
        return intent;
    }

    public static Intent openTableEntryEditor(Activity activity, String schema, String record, int index) {
        Intent intent = route(activity, FormConstants.FRAG_TABLE_ENTRY_EDITOR);
        intent.putExtra(PARAM_1, schema);
        intent.putExtra(PARAM_2, record);
        // Read back by TableEntryEditorFragment, with -1 meaning a new row.
        intent.putExtra(PARAM_3, index);
        return intent;
    }

    public static Intent openFormulaEditor(Activity activity, String tag, String formula, boolean insideTable) {
        Intent intent = route(activity, FormConstants.FRAG_FORMULA_EDITOR);
        intent.putExtra(PARAM_1, tag);
        intent.putExtra(PARAM_2, formula);
        // Decides whether EditFormulaFragment lists the table's columns or the form's fields.
        intent.putExtra(PARAM_3, insideTable);
        return intent;
    }

    public static Intent openEditCondition(Activity activity, DisplayCondition condition, String tag) {
        Intent intent = route(activity, FormConstants.FRAG_EDIT_CONDITION);
        // EditConditionFragment reads this back with getSerializableExtra.
        intent.putExtra(PARAM_1, condition);
        intent.putExtra(PARAM_2, tag);
        return intent;
    }

    public static Intent openCountryEntryEditor(Activity activity, String display, String record) {
        Intent intent = route(activity, FormConstants.FRAG_COUNTRY_ENTRY_EDITOR);
        intent.putExtra(PARAM_1, display);
        intent.putExtra(PARAM_2, record);
        return intent;
    }

    public static Intent openCascadeEntryEditor(Activity activity, String tag, String record) {
        Intent intent = route(activity, FormConstants.FRAG_CASCADE_ENTRY_EDITOR);
        intent.putExtra(PARAM_1, tag);
        intent.putExtra(PARAM_2, record);
        return intent;
    }
}
