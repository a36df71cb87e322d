/*
 * Shows one transaction row: the sender's name and avatar, the amount with the IRT currency title,
 * an arrow and an optional title. bind takes the color from Formatter.getTransactionColor and the
 * arrow image from the same type code, so the two match for types 0 and 1.
 */
package im.actor.core.modules.workgroup.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import im.actor.core.entity.Peer;
import im.actor.core.modules.workgroup.util.Formatter;
import im.actor.core.modules.workgroup.view.entity.WgTransVM;
import im.actor.core.util.StringUtil;
import im.actor.core.viewmodel.UserVM;
import im.actor.sdk.ActorSDKLauncher;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Screen;
import im.actor.sdk.view.avatar.AvatarView;

public class WgTransItem extends LinearLayout {

    private AvatarView avatar;
    private TextView owner;
    private TextView title;
    private TextView amount;
    private AppCompatImageView arrow;

    public WgTransItem(Context context) {
        this(context, null);
    }

    public WgTransItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WgTransItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.wg_filter_trans_item, this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        avatar = findViewById(R.id.avatar);
        avatar.init(Screen.dp(40), 18);
        owner = findViewById(R.id.owner);
        title = findViewById(R.id.title);
        amount = findViewById(R.id.amount);
        arrow = findViewById(R.id.arrow);
    }


    public void bind(Peer peer, WgTransVM model) {
        UserVM user = ActorSDKMessenger.users().get(model.senderId);
        owner.setText(user.getCompleteName().get());
        avatar.bind(user);
        avatar.setOnClickListener(view -> ActorSDKLauncher.startProfileActivity(getContext(), model.senderId));

        // The true flag appends the IRT title; for example 2500 shows as "2,500" followed by that
        // title in an English locale.
        amount.setText(Formatter.amount(model.amount, true));

        int color = Formatter.getTransactionColor(model.type);
        // One color tints both the arrow and the amount: green for type 0, red for any other type.
        arrow.setSupportImageTintList(ColorStateList.valueOf(color));
        amount.setTextColor(color);

        // 0: incoming, 1: outgoing
        switch (model.type) {
            // A type other than 0 or 1 matches no case, so the arrow keeps its previous image
            // while still being tinted red.
            case 0:
                arrow.setImageResource(R.drawable.long_arrow_up);
                break;
            case 1:
                arrow.setImageResource(R.drawable.long_arrow_down);
                break;
        }

        // The title collapses when empty, and both branches set visibility so a rebound row shows
        // no stale title.
        if (!StringUtil.isNullOrEmpty(model.title)) {
            title.setText(model.title);
            title.setVisibility(VISIBLE);
        } else
            title.setVisibility(GONE);

    }


}
