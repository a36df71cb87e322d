/*
 * Binds per-user performance rows to a RecyclerView. Each row shows the user's avatar, name, last
 * present date and the month's total present time for the adapter's peer. Row clicks, long clicks
 * and item-count reports go to the EventListener supplied by the owner, while avatar clicks open
 * the user's profile.
 */
package im.actor.core.modules.network.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.actor.core.entity.Peer;
import im.actor.core.modules.network.util.Formatter;
import im.actor.core.modules.network.view.entity.PerformanceVM;
import im.actor.runtime.android.view.BindedListAdapter;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.sdk.ActorSDKLauncher;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.util.Screen;
import im.actor.sdk.view.avatar.AvatarView;

public class PerformanceAdapter extends BindedListAdapter<PerformanceVM, PerformanceAdapter.ViewHolder> {

    private Context context;
    private Peer peer;
    /**
     * Must be non-null: bind calls it for every row, both directly and from the click handlers.
     */
    private EventListener listener;

    public PerformanceAdapter(Context context, Peer peer,
                              BindedDisplayList<PerformanceVM> displayList, EventListener listener) {
        super(displayList);
        this.context = context;
        this.peer = peer;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_network_performance_item_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i, PerformanceVM performance) {
        viewHolder.bind(performance);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        AvatarView avatar;
        TextView title;
        TextView date;
        TextView totalTime;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            // The avatar is set up once per holder at creation, not again on each rebind.
            avatar.init(Screen.dp(52), 16);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(Fonts.medium());
            date = itemView.findViewById(R.id.date);
            totalTime = itemView.findViewById(R.id.total_time);
            totalTime.setTypeface(Fonts.medium());
        }

        void bind(PerformanceVM performance) {
            // uid is captured for the click lambda, so the profile opened belongs to this row's
            // user even after the holder is rebound.
            int uid = performance.user.getId();
            avatar.bind(performance.user);
            avatar.setOnClickListener(v -> ActorSDKLauncher.startProfileActivity(context, uid));
            title.setText(performance.user.getCompleteName().get());
            // A zero lastPresentDate means the user had no presents (PerformanceVM.create uses 0
            // for an empty list). The date is therefore cleared instead of formatting time zero,
            // which also wipes text left over from a recycled row.
            if (performance.lastPresentDate != 0) {
                date.setText(ActorSDKMessenger.messenger().getFormatter().formatDateFull(performance.lastPresentDate));
            } else {
                date.setText("");
            }
            // The total is looked up from the network module on every bind rather than stored in
            // the view model, so it reflects current module data.
            totalTime.setText(Formatter.Companion.formatTotalTime(context,
                    ActorSDKMessenger.messenger().getNetworkModule().getTotalPresentTimeInMonth(peer, uid)));

            container.setOnClickListener(view -> listener.onClick(performance));
            container.setOnLongClickListener(view -> listener.OnLongClick(performance));

            // This is reported on every bind, so the listener hears the count repeatedly as rows
            // scroll in. An empty list binds nothing and never triggers it.
            listener.onItemCountChanged(getItemCount());
        }
    }

    public interface EventListener {
        void onItemCountChanged(int size);
        void onClick(PerformanceVM performance);
        /**
         * The returned value tells the view whether the long click was consumed.
         */
        boolean OnLongClick(PerformanceVM performance);
    }
}
