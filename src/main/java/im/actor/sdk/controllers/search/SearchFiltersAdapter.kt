/*
 * Lists group-type filters, with one row per type present in the search results plus a leading
 * entry for all types, and reports the chosen type through the optional callback. setItems takes
 * the types found, keeps them in the fixed order of allGroupTypes and looks up each label from the
 * search_filter_labels string array through FilterTypes ordinals. The selected row is tracked by
 * its position in filter. Clicking another row moves the selection, passes the matching GroupType
 * (null for the all entry) to the callback and redraws every row so the old selection gets its
 * click handler back.
 */
package im.actor.sdk.controllers.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.GroupType
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.gone
import im.actor.sdk.view.emoji.smiles.Smiles

class SearchFiltersAdapter(
    private val context: Context,
    private val changeDisplayListCallback: ((groupType: GroupType?) -> Unit)? = null
) : RecyclerView.Adapter<SearchFiltersAdapter.SearchFilterViewHolder>() {

    /**
     * Labels are indexed by FilterTypes ordinal, so the string array must list them in the same
     * order as the enum.
     */
    private val allGroupTypeNames = context.resources.getStringArray(R.array.search_filter_labels).toMutableList()
    /**
     * Sets the display order of filter rows; the leading null stands for no filter and is dropped
     * by the intersect in setItems, which adds it back first.
     */
    private val allGroupTypes = arrayListOf(
        null,
        GroupType.NETWORK,
        GroupType.OTHER,
        GroupType.GROUP,
        GroupType.CHANNEL,
        GroupType.PROJECT,
        GroupType.MEETING,
        GroupType.WORKGROUP,
        GroupType.FINANCE,
        GroupType.EDUCATION,
        GroupType.EXAM,
        GroupType.SURVEY,
        GroupType.FORM,
        GroupType.SHOP,
        GroupType.FORUM,
        GroupType.WEBCHANNEL
    )
    private var availableGroupTypeNames =
        context.resources.getStringArray(R.array.search_filter_labels).toMutableList()
    /**
     * Kept parallel to availableGroupTypeNames: the row at a given position shows the name at that
     * index and selects the type at that index when clicked.
     */
    private val availableGroupTypes = arrayListOf<GroupType?>()
    /**
     * Position of the selected row; after setItems, 0 is always the all-types entry.
     */
    private var filter = 0

    /**
     * Resets the selection to the all-types row. For items {CHANNEL, GROUP}, the intersect keeps
     * allGroupTypes order, giving types [null, GROUP, CHANNEL] with labels taken from the ALL,
     * GROUP and CHANNEL ordinals.
     */
    fun setItems(items: HashSet<GroupType>) {
        filter = 0
        availableGroupTypes.clear()
        availableGroupTypes.add(null)
        availableGroupTypes.addAll(allGroupTypes.intersect(items).toList())
        availableGroupTypeNames.clear()
        availableGroupTypeNames.addAll(availableGroupTypes.map { getNameByGroupType(it) })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchFilterViewHolder {
        return SearchFilterViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_dialog_filter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SearchFilterViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return availableGroupTypeNames.size
    }

    /**
     * Ordinals here index the label array, so reordering or inserting constants shifts every
     * label.
     */
    enum class FilterTypes {
        ALL,
        NETWORK,
        CHAT,
        GROUP,
        CHANNEL,
        PROJECT,
        MEETING,
        WORKGROUP,
        FINANCE,
        EDUCATION_CHANNEL,
        EXAM_CHANNEL,
        SURVEY_CHANNEL,
        FORM,
        SHOP,
        FORUM,
        WEB_CHANNEL
    }

    private fun getNameByGroupType(type: GroupType?): String {
        return allGroupTypeNames[getFilterTypeByGroupType(type).ordinal]
    }

    /**
     * Any type not listed here, including null, maps to ALL and so takes the first label.
     */
    private fun getFilterTypeByGroupType(type: GroupType?): FilterTypes {
        return when (type) {
            GroupType.OTHER -> FilterTypes.CHAT
            GroupType.GROUP -> FilterTypes.GROUP
            GroupType.CHANNEL -> FilterTypes.CHANNEL
            GroupType.FINANCE -> FilterTypes.FINANCE
            GroupType.PROJECT -> FilterTypes.PROJECT
            GroupType.MEETING -> FilterTypes.MEETING
            GroupType.WORKGROUP -> FilterTypes.WORKGROUP
            GroupType.NETWORK -> FilterTypes.NETWORK
            GroupType.FORM -> FilterTypes.FORM
            GroupType.EXAM -> FilterTypes.EXAM_CHANNEL
            GroupType.SURVEY -> FilterTypes.SURVEY_CHANNEL
            GroupType.EDUCATION -> FilterTypes.EDUCATION_CHANNEL
            GroupType.SHOP -> FilterTypes.SHOP
            GroupType.FORUM -> FilterTypes.FORUM
            GroupType.WEBCHANNEL -> FilterTypes.WEB_CHANNEL
            else -> FilterTypes.ALL
        }
    }

    private fun getNameByFilterType(type: FilterTypes): String {
        return allGroupTypeNames[type.ordinal]
    }

    /**
     * Reverses getFilterTypeByGroupType for every listed type, with ALL giving null.
     */
    private fun getGroupTypeByFilterType(type: FilterTypes): GroupType? {
        return when (type) {
            FilterTypes.ALL -> null
            FilterTypes.NETWORK -> GroupType.NETWORK
            FilterTypes.CHAT -> GroupType.OTHER
            FilterTypes.GROUP -> GroupType.GROUP
            FilterTypes.CHANNEL -> GroupType.CHANNEL
            FilterTypes.PROJECT -> GroupType.PROJECT
            FilterTypes.MEETING -> GroupType.MEETING
            FilterTypes.WORKGROUP -> GroupType.WORKGROUP
            FilterTypes.FINANCE -> GroupType.FINANCE
            FilterTypes.FORM -> GroupType.FORM
            FilterTypes.EXAM_CHANNEL -> GroupType.EXAM
            FilterTypes.SURVEY_CHANNEL -> GroupType.SURVEY
            FilterTypes.EDUCATION_CHANNEL -> GroupType.EDUCATION
            FilterTypes.SHOP -> GroupType.SHOP
            FilterTypes.FORUM -> GroupType.FORUM
            FilterTypes.WEB_CHANNEL -> GroupType.WEBCHANNEL
        }
    }

    inner class SearchFilterViewHolder(private val container: View) : RecyclerView.ViewHolder(container) {

        private val name = container.findViewById<TextView>(R.id.name)
        private val editSign: AppCompatImageView = container.findViewById(R.id.editSign)

        fun bind(position: Int) {
            editSign.gone()
            name.text = Smiles.replaceSmile(
                availableGroupTypeNames[position],
                name.paint.fontMetricsInt
            )
            // The selected row has no click listener, so tapping it again does not fire the
            // callback a second time.
            if (filter == position) {
                container.setOnClickListener(null)
                name.setTextColor(ActorStyle.getTextPrimaryColor(context))
                name.typeface = Fonts.medium()
            } else {
                container.setOnClickListener {
                    filter = position
                    changeDisplayListCallback?.invoke(availableGroupTypes[position])
                    notifyDataSetChanged()
                }
                name.setTextColor(ActorStyle.getDarkGreyColor(context))
                name.typeface = Fonts.light()
            }
        }
    }
}
