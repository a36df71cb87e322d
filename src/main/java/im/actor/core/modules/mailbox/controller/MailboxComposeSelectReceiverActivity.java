/*
 * Lets the user pick mail receivers across tabs and returns the picks to the caller. The user and
 * group id lists arrive in the intent as PARAM_1 and PARAM_2 and are passed to the tab fragments.
 * The mailbox's parent group is looked up as the network, and the network's parent as the organ.
 * next() puts the same two list references into an OK result and closes the activity.
 */
package im.actor.core.modules.mailbox.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import im.actor.core.modules.common.controller.EntityPickMemberForContactsFragment;
import im.actor.core.modules.common.controller.EntityPickMemberForMembersFragment;
import im.actor.core.modules.common.controller.EntityPickMemberForNetworksFragment;
import im.actor.core.modules.common.controller.EntityPickMemberForPositionsFragment;
import im.actor.core.viewmodel.GroupVM;
import im.actor.sdk.R;
import im.actor.sdk.controllers.activity.BaseFragmentActivity;
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter;
import im.actor.sdk.controllers.fragment.tabs.Tab;
import im.actor.sdk.controllers.fragment.tabs.TabsFragment;
import im.actor.sdk.util.ActorSDKMessenger;

import java.util.ArrayList;
import java.util.List;

public class MailboxComposeSelectReceiverActivity extends BaseFragmentActivity {

    private ArrayList<Integer> usersSelection;
    private ArrayList<Integer> groupsSelection;
    private Integer network_id;
    private Integer organ_id;
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // A missing group_id reads as 0. If no group is found for it, the network stays null and
        // the members tab is left out.
        int gid = getIntent().getIntExtra("group_id", 0);
        usersSelection = getIntent().getIntegerArrayListExtra("PARAM_1");
        groupsSelection = getIntent().getIntegerArrayListExtra("PARAM_2");

        final GroupVM group = ActorSDKMessenger.groups().get(gid);
        if(group != null) {
            // The mailbox's parent is taken as the network; the network's parent is then read
            // below.
            this.network_id = group.getParentId().get();
        }

        if(this.network_id != null){
            final GroupVM network = ActorSDKMessenger.groups().get(this.network_id);
            if(network != null) {
                this.organ_id = network.getParentId().get();
            }
        }

        List<Tab> tabs = new ArrayList<>();

        EntityPickMemberForNetworksFragment networks_fragment = EntityPickMemberForNetworksFragment.createForNetworks(true, groupsSelection, null, true, null);
        tabs.add(new Tab(R.drawable.ic_network_small, networks_fragment));

        // The members tab exists only when a network was found. That gives three or four tabs, in
        // the order networks, members, positions, contacts.
        if(this.network_id != null) {
            EntityPickMemberForMembersFragment members_fragment = EntityPickMemberForMembersFragment.createForMember(this.network_id, true, usersSelection, null, true);
            tabs.add(new Tab(R.drawable.ic_google_circles_communities_white_24dp, members_fragment));
        }

        EntityPickMemberForPositionsFragment positions_fragment = EntityPickMemberForPositionsFragment.createForPositions(true, usersSelection, groupsSelection, null);
        tabs.add(new Tab(R.drawable.ic_contact, positions_fragment));

        EntityPickMemberForContactsFragment contacts_fragment = EntityPickMemberForContactsFragment.createForContact(true, usersSelection, null);
        tabs.add(new Tab(R.drawable.ic_group, contacts_fragment));

        // The list is copied into an array of exactly its size for the tab adapter.
        Tab[] t = new Tab[tabs.size()];
        tabs.toArray(t);
        SimpleTabAdapter tabAdapter = new SimpleTabAdapter(getSupportFragmentManager(),t);

        TabsFragment tabs_fragment = TabsFragment.create(false, true);
        tabs_fragment.setAdapter(tabAdapter);
        showFragment(tabs_fragment, false);
    }

    public void next() {

        final Intent sData = new Intent();
        // The lists go back under the same keys they arrived with, so the caller reads them as it
        // wrote them.
        sData.putIntegerArrayListExtra("PARAM_1", usersSelection);
        sData.putIntegerArrayListExtra("PARAM_2", groupsSelection);

        setResult(Activity.RESULT_OK, sData);

        finish();
    }
}
