/*
 * Renders one activity-stream row showing who acted, when, and what changed. When the model
 * carries a before snapshot, bind parses both snapshots through Formatter.getContent, diffs them
 * and turns a recognized changed field into a localized sentence; otherwise it shows the model's
 * plain what text.
 */
package im.actor.core.modules.workgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.system.EntityContent;
import im.actor.core.modules.workgroup.util.Formatter;
import im.actor.core.modules.workgroup.view.entity.WgStreamActVM;
import im.actor.core.util.StringUtil;
import im.actor.core.viewmodel.UserVM;
import im.actor.sdk.ActorSDKLauncher;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.util.Screen;
import im.actor.sdk.view.avatar.AvatarView;

import java.util.Map;
import java.util.Set;

public class WgStreamAct extends LinearLayout {

    private AvatarView avatar;
    private TextView who;
    private TextView when;
    private TextView what;

    public WgStreamAct(Context context) {
        this(context, null);
    }

    public WgStreamAct(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WgStreamAct(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this view attaches the layout children, so it must run before the
        // findViewById lookups below.
        inflate(context, R.layout.entity_stream_act, this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        avatar = findViewById(R.id.avatar);
        avatar.init(Screen.dp(40), 18);
        who =  findViewById(R.id.who);
        who.setTextColor(ActorStyle.getPrimaryColor(getContext()));
        when = findViewById(R.id.when);
        when.setTypeface(Fonts.light());
        what =  findViewById(R.id.what);
    }


    public void bind(Peer peer, WgStreamActVM model) {
        // A who of 0 means no acting user, so name and avatar are hidden; both branches set
        // visibility so a rebind leaves no stale state.
        if (model.who != 0) {
            UserVM user = ActorSDKMessenger.users().get(model.who);
            who.setText(user.getCompleteName().get());
            who.setVisibility(VISIBLE);
            avatar.bind(user);
            avatar.setOnClickListener(view -> ActorSDKLauncher.startProfileActivity(getContext(), model.who));
            avatar.setVisibility(VISIBLE);
        } else {
            who.setVisibility(GONE);
            avatar.setVisibility(GONE);
        }

        when.setText(ActorSDKMessenger.messenger().getFormatter().formatDateFull(model.when));
        if (!StringUtil.isNullOrEmpty(model.before)) {
            String w = "";
            try {
                EntityContent before = Formatter.getContent(model.before);
                EntityContent after = Formatter.getContent(model.after);
                // Keys are the fields that differ between the snapshots, and each recognized key
                // replaces w, so the text shown is that of the last recognized key in the map's
                // iteration order; other keys are ignored.
                for (Map.Entry e : (Set<Map.Entry>) after.diff(before).entrySet()) {
                    switch ((String) e.getKey()) {
                        case "status":
                            // Each value is cast to the type its key is expected to hold; a status
                            // of 2, for example, becomes the third task status option.
                            w = getContext().getString(R.string.wg_act_status, Formatter.getTaskStatusTitle((Integer) e.getValue()));
                            break;
                        case "type":
                            w = getContext().getString(R.string.wg_act_type, Formatter.getTransactionTypeTitle((Integer) e.getValue()));
                            break;
                        case "amount":
                            w = getContext().getString(R.string.wg_act_amount, Formatter.amount((Double) e.getValue(), true));
                            break;
                        case "title":
                            w = getContext().getString(R.string.wg_act_title, e.getValue());
                            break;
                        case "desc":
                            w = getContext().getString(R.string.wg_act_desc, e.getValue());
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            what.setText(w);
        } else {
            what.setText(model.what);
        }
    }
}
