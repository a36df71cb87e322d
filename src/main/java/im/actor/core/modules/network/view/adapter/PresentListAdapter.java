/*
 * Binds one user's present records to rows showing the start date, the end date and the duration.
 * A present without an end date is shown as open, with "-" on a dark red background instead of the
 * formatted duration on blue. Row clicks and long clicks are forwarded to the owner's
 * EventListener.
 */
package im.actor.core.modules.network.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import im.actor.core.modules.network.util.Formatter;
import im.actor.core.modules.network.view.entity.PresentVM;
import im.actor.runtime.android.view.BindedListAdapter;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;

public class PresentListAdapter extends BindedListAdapter<PresentVM, PresentListAdapter.ViewHolder> {

    private Context context;
    private EventListener listener;

    public PresentListAdapter(Context context, BindedDisplayList<PresentVM> displayList, EventListener listener) {
        super(displayList);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_network_present_item_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i, PresentVM present) {
        viewHolder.bind(present);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView date;
        TextView endDate;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            date = itemView.findViewById(R.id.date);
            endDate = itemView.findViewById(R.id.end_date);
            time = itemView.findViewById(R.id.time);
        }

        /**
         * The lint suppression covers the literal "-" set in the open branch.
         */
        @SuppressLint("SetTextI18n")
        void bind(PresentVM present) {
            date.setText(context.getString(R.string.net_performance_present_start,
                    ActorSDKMessenger.messenger().getFormatter().formatDateFull(present.date)));

            // Both branches set the text and the background colour, so a recycled holder never
            // keeps the previous row's colouring.
            if (present.end_date != null) {
                endDate.setText(context.getString(R.string.net_performance_present_end,
                        ActorSDKMessenger.messenger().getFormatter().formatDateFull(present.end_date)));
                // getTime is end_date minus date, in the timestamps' own units, and
                // formatTotalTime turns that span into display text.
                time.setText(Formatter.Companion.formatTotalTime(context, present.getTime()));
                time.setBackgroundColor(ContextCompat.getColor(context, R.color.material_blue_primary));
            } else {
                endDate.setText(context.getString(R.string.net_performance_present_without_end));
                time.setText("-");
                time.setBackgroundColor(ContextCompat.getColor(context, R.color.material_red_dark));
            }
            container.setOnClickListener(view -> listener.onClick(present));
            container.setOnLongClickListener(view -> listener.OnLongClick(present));
        }
    }

    public interface EventListener {
        void onClick(PresentVM present);
        boolean OnLongClick(PresentVM present);
    }
}
