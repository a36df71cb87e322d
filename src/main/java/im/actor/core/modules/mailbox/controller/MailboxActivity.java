/*
 * Opens a mailbox group screen: the base entity activity is bound to the mailbox group type and,
 * on a fresh start, initialized with the mailbox module, home fragment and mailbox menu.
 */
package im.actor.core.modules.mailbox.controller;

import android.os.Bundle;

import im.actor.core.entity.GroupType;
import im.actor.core.modules.common.controller.EntityActivity;
import im.actor.core.modules.mailbox.MailboxModule;
import im.actor.sdk.util.ActorSDKMessenger;

public class MailboxActivity extends EntityActivity<MailboxModule> {

    public MailboxActivity() {
        super(GroupType.MAILBOX);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when Android restores the fragments from saved state.
        if (savedInstanceState == null) {
            initialize(ActorSDKMessenger.messenger().getMailboxModule(), HomeFragment.class, true, im.actor.sdk.R.menu.mailbox);
        }
    }
}
