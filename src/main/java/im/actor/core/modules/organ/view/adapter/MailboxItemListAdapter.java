/*
 * Shows a bound list of MailWrapper items in rows that reuse the mailbox module's
 * adapter_mailbox_item layout and ViewHolder. Binding passes only the wrapped mail to the holder.
 * Clicks and long clicks pass the whole wrapper, peer included, to the EventListener given at
 * construction.
 */
package im.actor.core.modules.organ.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import im.actor.core.modules.organ.view.entity.MailWrapper;
import im.actor.runtime.android.view.BindedListAdapter;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.sdk.R;

/**
 * The organ's letters, in the rows of the mailbox's list.
 */
public class MailboxItemListAdapter extends BindedListAdapter<MailWrapper, im.actor.core.modules.mailbox.view.adapter.MailboxItemListAdapter.ViewHolder> {

    private final EventListener listener;

    /**
     * The Context argument is not kept, because inflation uses the parent view's context instead.
     */
    public MailboxItemListAdapter(Context context, BindedDisplayList<MailWrapper> displayList, EventListener listener) {
        super(displayList);
        this.listener = listener;
    }

    @Override
    public im.actor.core.modules.mailbox.view.adapter.MailboxItemListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new im.actor.core.modules.mailbox.view.adapter.MailboxItemListAdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mailbox_item, parent, false));
    }

    @Override
    public void onBindViewHolder(im.actor.core.modules.mailbox.view.adapter.MailboxItemListAdapter.ViewHolder holder, int index, MailWrapper item) {
        holder.bind(item.mail);
        // Both listeners are set again on every bind, so a recycled row reports the item it was
        // last bound to.
        holder.itemView.setOnClickListener(v -> listener.onClick(item));
        holder.itemView.setOnLongClickListener(v -> listener.OnLongClick(item));
    }

    public interface EventListener {

        void onClick(MailWrapper model);

        /**
         * The boolean is returned as the long-click result, so true marks the event as consumed.
         */
        boolean OnLongClick(MailWrapper model);
    }
}
