/*
 * Feeds showcase row items to a plain list view, one row layout per item. getView reuses a
 * recycled row when one is given, then passes the item and the row's avatar and title views to the
 * shared binding method.
 */
package im.actor.core.modules.showcase.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.sdk.databinding.ShowcaseCategoryRecyclerItemBinding
import im.actor.sdk.util.Screen

class ListAdapter(
    val fragment: BaseShowcaseFragment<*>,
    val items: List<RowItemModel>
): BaseAdapter(), BaseListItemAdapter {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val b: ShowcaseCategoryRecyclerItemBinding
        if (convertView == null) {
            b = ShowcaseCategoryRecyclerItemBinding.inflate(LayoutInflater.from(fragment.requireContext()), parent, false)
            // Avatar sizing is set only when a row is first inflated; recycled rows keep it.
            b.showcaseCategoryItemAvatar.init(Screen.dp(80f), 20f)
        } else {
            b = ShowcaseCategoryRecyclerItemBinding.bind(convertView)
        }
        val model = items[position]
        bindCategoryItem(
            model,
            fragment,
            b.root,
            b.showcaseCategoryItemAvatar,
            b.showcaseCategoryItemTitle
        )
        return b.root
    }

    override fun getCount(): Int = items.size

    /**
     * Items are reached only by position through getView; getItem returns null and every id is 0.
     */
    override fun getItem(position: Int): Void? = null

    override fun getItemId(position: Int): Long = 0L
}
