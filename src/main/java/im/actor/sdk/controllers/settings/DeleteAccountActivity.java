/*
 * Screen for deleting the account: sets the delete-account title and shows a new
 * DeleteAccountFragment each time it is created.
 */
package im.actor.sdk.controllers.settings;

import android.os.Bundle;

import im.actor.sdk.R;
import im.actor.sdk.controllers.activity.BaseFragmentActivity;

public class DeleteAccountActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.security_delete_account_title);

        showFragment(new DeleteAccountFragment(), false);
    }
}
