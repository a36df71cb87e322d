/*
 * Binds letters from a BindedDisplayList to rows of adapter_mailbox_item and passes taps and long
 * taps to an EventListener. The ViewHolder fills each row from the MailVM alone, looking up names
 * through the users store.
 */
package im.actor.core.modules.mailbox.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.actor.core.modules.mailbox.view.entity.MailVM;
import im.actor.runtime.android.view.BindedListAdapter;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * A row per letter: its title, who sent it (or to whom it went) and its date. A received letter
 * that is not seen yet is shown in bold.
 */
public class MailboxItemListAdapter extends BindedListAdapter<MailVM, MailboxItemListAdapter.ViewHolder> {

    private final EventListener listener;

    public MailboxItemListAdapter(Context context, BindedDisplayList<MailVM> displayList, EventListener listener) {
        super(displayList);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mailbox_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int index, MailVM mail) {
        holder.bind(mail);
        // Listeners are set on each bind so they refer to the letter now in the row.
        holder.itemView.setOnClickListener(v -> listener.onClick(mail));
        // The listener's boolean decides whether the long tap is consumed.
        holder.itemView.setOnLongClickListener(v -> listener.OnLongClick(mail));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView subtitle;
        private final TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            date = itemView.findViewById(R.id.date);
        }

        public void bind(MailVM mail) {
            title.setText(mail.title);
            // A letter with a sender stays bold until its seen_at is set.
            title.setTypeface(null, mail.from_uid != null && mail.seen_at == null ? Typeface.BOLD : Typeface.NORMAL);
            StringBuilder people = new StringBuilder();
            if (mail.from_uid != null) {
                people.append(ActorSDKMessenger.users().get(mail.from_uid).getName().get());
            } else {
                // With to_uids [3, 5] the subtitle reads the two names joined by ", "; the
                // separator goes in only once a name is already there.
                for (int uid : mail.to_uids) {
                    people.append(people.length() > 0 ? ", " : "").append(ActorSDKMessenger.users().get(uid).getName().get());
                }
            }
            subtitle.setText(people);
            // A date of 0 leaves the date blank instead of formatting the epoch.
            date.setText(mail.date != 0 ? ActorSDKMessenger.messenger().getFormatter().formatDateFull(mail.date) : "");
        }
    }

    public interface EventListener {

        void onClick(MailVM mail);

        boolean OnLongClick(MailVM mail);
    }
}
