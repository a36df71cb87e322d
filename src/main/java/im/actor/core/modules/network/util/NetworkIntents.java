/*
 * Builds the Intents that open network screens. Most go through route, which targets
 * RouterActivity with an int "FRAGMENT_ID" choosing the screen. openNetworkInfo instead uses
 * FullScreenRouterActivity with id 108 and passes the peer, and compose opens group creation
 * directly.
 */
package im.actor.core.modules.network.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.modules.common.util.EntityIntents;
import im.actor.core.modules.network.controller.FullScreenRouterActivity;
import im.actor.core.modules.network.controller.RouterActivity;
import im.actor.sdk.controllers.compose.CreateGroupActivity;

public final class NetworkIntents extends EntityIntents {

    /**
     * createIntent comes from EntityIntents. The fragment id is the only extra added here, and
     * callers append any parameters afterwards.
     */
    private static Intent route(Activity activity, int fragment) {
        Intent intent = createIntent(activity, RouterActivity.class);
        intent.putExtra("FRAGMENT_ID", fragment);
        return intent;
    }

    public static Intent compose(Activity activity, int groupId, GroupType groupType) {
        // Unlike the router helpers, this builds a plain explicit Intent without createIntent and
        // sends the group type as its int value.
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putExtra("type", groupType.getValue());
        intent.putExtra("group_id", groupId);
        return intent;
    }

    public static Intent openCalendar(Activity activity) {
        return route(activity, 102);
    }

    public static Intent openPerformance(Activity activity) {
        return route(activity, 103);
    }

    /**
     * The user id travels as "PARAM_1" next to fragment id 104.
     */
    public static Intent openPerformancePresents(Activity activity, int uid) {
        Intent intent = route(activity, 104);
        intent.putExtra("PARAM_1", uid);
        return intent;
    }

    public static Intent openNotifications(Activity activity) {
        return route(activity, 105);
    }

    public static Intent openSetColor(Activity activity) {
        return route(activity, 106);
    }

    public static Intent openFeaturesSettings(Activity activity) {
        return route(activity, 107);
    }

    public static Intent openNetworkInfo(Activity activity, Peer peer) {
        Intent intent = createIntent(activity, FullScreenRouterActivity.class);
        intent.putExtra("FRAGMENT_ID", 108);

        // group_id holds the peer id and chat_peer its unique id; both go into one Bundle that is
        // merged into the intent's extras.
        Bundle bundle = new Bundle();
        bundle.putInt("group_id", peer.getPeerId());
        bundle.putLong("chat_peer", peer.getUniqueId());
        intent.putExtras(bundle);
        return intent;
    }
}
