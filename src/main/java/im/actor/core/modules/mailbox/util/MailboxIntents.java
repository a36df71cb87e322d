package im.actor.core.modules.mailbox.util;

import android.app.Activity;
import android.content.Intent;

import im.actor.core.modules.common.util.EntityIntents;
import im.actor.core.modules.mailbox.controller.RouterActivity;
import im.actor.core.modules.mailbox.entity.Mail;

/**
 * The mailbox's screens (RouterActivity, by FRAGMENT_ID): 101 the letter editor, 102 the letter,
 * 103 the letter-number format. PARAM_1 is the letter's random id, PARAM_2 how a new letter is
 * made from it (Mail.Type), PARAM_3 whether the letter is only read.
 */
public final class MailboxIntents extends EntityIntents {

    /**
     * Writes the letter of this random id: a new one, or a draft to go on with.
     */
    public static Intent compose(Activity activity, long rid) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 101).putExtra(PARAM_1, rid);
    }

    /**
     * Writes a new letter that replies to or forwards the letter of this random id.
     */
    public static Intent compose(Activity activity, long rid, Mail.Type type) {
        return compose(activity, rid).putExtra(PARAM_2, type.name());
    }

    public static Intent openViewer(Activity activity, long rid, boolean readOnly) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 102).putExtra(PARAM_1, rid)
                .putExtra(PARAM_3, readOnly);
    }

    public static Intent openSettingsIdFormat(Activity activity) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 103);
    }
}
