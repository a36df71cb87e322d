package im.actor.core.modules.showcase.view.adapter.settings.edit

import android.view.View
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.sdk.R

/**
 * A row of the showcase editor; rows are dragged by their showcaseEditRowHandle view.
 */
abstract class EditRowViewHolder(itemView: View) :
    DragItemAdapter.ViewHolder(itemView, R.id.showcaseEditRowHandle, false)
