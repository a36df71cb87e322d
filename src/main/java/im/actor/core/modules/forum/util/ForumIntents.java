package im.actor.core.modules.forum.util;

import android.app.Activity;
import android.content.Intent;

import im.actor.core.modules.common.util.EntityIntents;
import im.actor.core.modules.forum.controller.RouterActivity;

/**
 * The forum's screens (RouterActivity, by FRAGMENT_ID): 101 the item editor, 102 a subject's
 * discussion, 103 an item's management. PARAM_1 is the item's random id (0 for a new item), PARAM_2
 * the ordinal of its ForumConstants.ForumItemType.
 */
public final class ForumIntents extends EntityIntents {

    public static Intent openEditItem(Activity activity, int type, long id) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 101).putExtra(PARAM_1, id).putExtra(PARAM_2, type);
    }

    /**
     * The discussion is the thread of the subject's message.
     */
    public static Intent openSubject(Activity activity, long id) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 102).putExtra("parent_id", id);
    }

    public static Intent openItemManagement(Activity activity, int type, long id) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 103).putExtra(PARAM_1, id).putExtra(PARAM_2, type);
    }
}
