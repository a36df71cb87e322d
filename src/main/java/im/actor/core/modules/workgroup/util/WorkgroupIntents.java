package im.actor.core.modules.workgroup.util;

import android.app.Activity;
import android.content.Intent;

import im.actor.core.entity.MessageQuote;
import im.actor.core.modules.common.util.EntityIntents;

/**
 * The workgroup's screens, each shown by the workgroup RouterActivity under "FRAGMENT_ID" and
 * named, not linked, so that the chat builds apart from them. Only the chat's "chat_peer" goes
 * along; an entry travels as its rid under PARAM_1 and its JSON under PARAM_2, a reply under
 * "msg_quote", as WgTimeTrackFragment reads them.
 */
public final class WorkgroupIntents extends EntityIntents {

    private static Intent route(Activity activity, int fragment) {
        return new Intent().setClassName(activity, "im.actor.core.modules.workgroup.controller.RouterActivity")
                .putExtra("chat_peer", activity.getIntent().getLongExtra("chat_peer", 0))
                .putExtra(FRAGMENT_ID, fragment);
    }

    private static Intent open(Activity activity, int fragment, long rid, String rawJson) {
        return route(activity, fragment).putExtra(PARAM_1, rid).putExtra(PARAM_2, rawJson);
    }

    private static Intent create(Activity activity, int fragment, MessageQuote quote) {
        Intent intent = route(activity, fragment);
        if (quote != null) {
            intent.putExtra("msg_quote", quote.toByteArray());
        }
        return intent;
    }

    public static Intent openTaskFilter(Activity activity) {
        return route(activity, 101);
    }

    public static Intent openTransFilter(Activity activity) {
        return route(activity, 102);
    }

    public static Intent openStream(Activity activity) {
        return route(activity, 103);
    }

    public static Intent openTask(Activity activity, long rid, String rawJson) {
        return open(activity, 104, rid, rawJson);
    }

    public static Intent newTask(Activity activity, MessageQuote quote) {
        return create(activity, 104, quote);
    }

    public static Intent openTransaction(Activity activity, long rid, String rawJson) {
        return open(activity, 105, rid, rawJson);
    }

    public static Intent newTransaction(Activity activity, MessageQuote quote) {
        return create(activity, 105, quote);
    }

    /** WgTimeTrackFragment. */
    public static Intent openTimeTrack(Activity activity, long rid, String rawJson) {
        return open(activity, 106, rid, rawJson);
    }

    public static Intent newTimeTrack(Activity activity, MessageQuote quote) {
        return create(activity, 106, quote);
    }

    /** WgReportTimeTrackFragment. */
    public static Intent openReportTimeTrack(Activity activity) {
        return route(activity, 107);
    }
}
