/*
 * Fills grid cells from adapter_context_menu_grid with ContextMenuItems for an ArrayAdapter.
 * Recycled cells are reused through a ViewHolder stored in the view tag. Each call resets the
 * title font and text, the icon, and whether rootView shows, so no state from a reused cell
 * carries over.
 */
package im.actor.sdk.view.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import im.actor.sdk.R
import im.actor.sdk.util.Fonts

class GridContextMenuAdapter(context: Context) : ArrayAdapter<ContextMenuItem>(context, R.layout.adapter_context_menu_grid) {
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view: View? = null
        val item = getItem(position)!!
        val mHolder: ViewHolder
        if (convertView != null) {
            view = convertView
            // The tag holds the ViewHolder stored when this view was first inflated.
            mHolder = convertView.tag as ViewHolder
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_context_menu_grid, parent, false)
            // The holder finds the title and image inside rootView.
            mHolder = ViewHolder(view.findViewById(R.id.rootView))
            view.tag = mHolder
        }


        mHolder.title.typeface = Fonts.bold()
        mHolder.title.text = item.title
        if (item.drawable != 0) {
            mHolder.image.setImageResource(item.drawable)
        } else {
            // The icon is cleared because a recycled cell may still show the previous item's
            // image.
            mHolder.image.setImageDrawable(null)
        }
        // Only rootView is hidden, not the returned view. It is set both ways so that a recycled
        // hidden cell becomes visible again.
        if (item.isVisible) {
            view.findViewById<View>(R.id.rootView).setVisibility(View.VISIBLE)
        } else {
            view.findViewById<View>(R.id.rootView).setVisibility(View.GONE)
        }

        return view
    }

    /**
     * Keeps references so each bind avoids looking up the views again.
     */
    inner class ViewHolder(view: View) {
        internal var title: TextView = view.findViewById(R.id.title)
        internal var image: AppCompatImageView = view.findViewById(R.id.image)
    }

}
