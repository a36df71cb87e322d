/*
 * Opens the editor for an "about" text, for either the current user or a group. The intent's
 * "edit_type" picks the action bar title and is passed, with "edit_id", to EditAboutFragment.
 */
package im.actor.sdk.controllers.settings;

import android.os.Bundle;

import im.actor.core.entity.GroupType;
import im.actor.sdk.R;
import im.actor.sdk.controllers.activity.BaseFragmentActivity;
import im.actor.sdk.util.LayoutUtil;

public class EditAboutActivity extends BaseFragmentActivity {

    public static final int TYPE_ME = 0;
    public static final int TYPE_GROUP = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to 0, which is TYPE_ME. A type other than 0 or 2 leaves the
        // title unchanged.
        int type = getIntent().getIntExtra("edit_type", 0);
        int id = getIntent().getIntExtra("edit_id", 0);

        if (getSupportActionBar() != null) {
            if (type == TYPE_ME) {
                getSupportActionBar().setTitle(R.string.about_user_me);
            } else if (type == TYPE_GROUP) {
                getSupportActionBar().setTitle(getString(R.string.about_group, LayoutUtil.formatGroupType(this, GroupType.GROUP)));
            }
        }
        // The fragment is added only on first creation. After recreation, Android restores the
        // existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(EditAboutFragment.editAbout(type, id), false);
        }
    }
}
