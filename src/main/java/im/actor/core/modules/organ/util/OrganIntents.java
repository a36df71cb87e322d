package im.actor.core.modules.organ.util;

import android.app.Activity;
import android.content.Intent;

import im.actor.core.modules.common.util.EntityIntents;
import im.actor.core.modules.mailbox.util.MailboxIntents;
import im.actor.core.modules.organ.controller.RouterActivity;

/**
 * The organ's screens: its inbox (RouterActivity, FRAGMENT_ID 101), and the letter-number format
 * that its mailboxes follow (the mailbox's own screen, on the organ); and the list of the organs
 * (FRAGMENT_ID 100).
 */
public final class OrganIntents extends EntityIntents {

    public static Intent openOrgans(Activity activity) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 100);
    }

    public static Intent openMailbox(Activity activity) {
        return createIntent(activity, RouterActivity.class).putExtra(FRAGMENT_ID, 101);
    }

    public static Intent openSettingsIdFormat(Activity activity) {
        return MailboxIntents.openSettingsIdFormat(activity);
    }
}
