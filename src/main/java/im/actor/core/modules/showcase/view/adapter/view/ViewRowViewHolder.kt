package im.actor.core.modules.showcase.view.adapter.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row (banner, slider or list) of the showcase as members see it.
 */
abstract class ViewRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
