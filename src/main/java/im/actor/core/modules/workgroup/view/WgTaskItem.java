/*
 * Shows one task row in a workgroup filter list: the sender's name and avatar, the date, the
 * title, a completion checkbox and an optional description. The constructor inflates the layout
 * and caches its children; bind fills them from a WgTaskVM and can be called again with another
 * model.
 */
package im.actor.core.modules.workgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.actor.core.entity.Peer;
import im.actor.core.modules.workgroup.view.entity.WgTaskVM;
import im.actor.core.util.StringUtil;
import im.actor.core.viewmodel.UserVM;
import im.actor.sdk.ActorSDKLauncher;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.util.Screen;
import im.actor.sdk.view.avatar.AvatarView;

public class WgTaskItem extends LinearLayout {

    private AvatarView avatar;
    private TextView owner;
    private TextView date;
    private TextView title;
    private TextView desc;
    /**
     * Only reflects the task status; no change listener is attached in this class.
     */
    private CheckBox status;

    public WgTaskItem(Context context) {
        this(context, null);
    }

    public WgTaskItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WgTaskItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.wg_filter_task_item, this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        avatar = findViewById(R.id.avatar);
        avatar.init(Screen.dp(40), 18);
        owner = findViewById(R.id.owner);
        owner.setTextColor(ActorStyle.getPrimaryColor(getContext()));
        date = findViewById(R.id.date);
        date.setTypeface(Fonts.light());
        title = findViewById(R.id.title);
        desc = findViewById(R.id.description);
        status = findViewById(R.id.status);
    }


    public void bind(Peer peer, WgTaskVM model) {
        // The sender's UserVM supplies both the full name and the avatar; tapping the avatar opens
        // that user's profile.
        UserVM user = ActorSDKMessenger.users().get(model.senderId);
        owner.setText(user.getCompleteName().get());
        avatar.bind(user);
        avatar.setOnClickListener(view -> ActorSDKLauncher.startProfileActivity(getContext(), model.senderId));
        date.setText(ActorSDKMessenger.messenger().getFormatter().formatDateFull(model.date));

        title.setText(model.title);
        // status 1 marks a finished task
        status.setChecked(model.status == 1);
        // The description appears only for non-null, non-empty text; setting visibility in both
        // branches stops a rebound row from showing an earlier model's description.
        if (!StringUtil.isNullOrEmpty(model.description)) {
            desc.setText(model.description);
            desc.setVisibility(VISIBLE);
        } else
            desc.setVisibility(GONE);

    }


}
