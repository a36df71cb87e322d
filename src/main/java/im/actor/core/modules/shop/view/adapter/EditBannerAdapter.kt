package im.actor.core.modules.shop.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.entity.BannerImage
import im.actor.core.modules.showcase.util.bind
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopBannerEditItemBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * The shop's banner images in the slider editor, in their order, each with its drag id, then an
 * empty slot (image id 0) while fewer than maxImages are set. A tap hands the item's image id to
 * onItemClick; the image uploaded after it takes the slot tapped last (onImageUploaded). The delete
 * button takes an image out and hands its id to onItemDelete. Images are dragged into a new order,
 * and their sort keys follow it; the empty slot stays last.
 */
class EditBannerAdapter(
    private val uid: Peer,
    bannerImages: ArrayList<BannerImage>?,
    private val maxImages: Int,
    private val onItemClick: (Long?) -> Unit,
    private val onItemDelete: (Long) -> Unit
) : DragItemAdapter<Pair<BannerImage, Long>?, EditBannerAdapter.ViewHolder>(), DragListView.DragListListener, DragListView.DragListCallback {

    private var nextId = 0L
    private var clickedPosition = -1

    init {
        itemList = ArrayList<Pair<BannerImage, Long>?>().apply { bannerImages.orEmpty().forEach { add(it to nextId++) } }
        addEmptySlot()
    }

    private fun images() = mItemList.mapNotNull { it?.first }.filter { it.image_id != 0L }

    private fun addEmptySlot() {
        if (images().size < maxImages && mItemList.none { it?.first?.image_id == 0L }) {
            addItem(mItemList.size, BannerImage(0L) to nextId++)
        }
    }

    /**
     * The uploaded image fills the slot tapped last, or replaces the image that was there.
     */
    fun onImageUploaded(imageId: Long) {
        val old = mItemList.getOrNull(clickedPosition)?.first ?: return
        mItemList[clickedPosition] = BannerImage(imageId, if (old.image_id != 0L) old.sort_key else BannerImage(imageId).sort_key) to nextId++
        notifyItemChanged(clickedPosition)
        addEmptySlot()
    }

    override fun getUniqueItemId(position: Int): Long = mItemList[position]!!.second

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ShopBannerEditItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val imageId = mItemList[position]!!.first.image_id
        holder.binding.run {
            if (imageId == 0L) {
                shopBannerIV.gone()
                shopBannerDeleteIB.gone()
                shopBannerAddTV.visible()
            } else {
                shopBannerIV.bind(imageId, null, null, null, uid, true)
                shopBannerDeleteIB.visible()
                shopBannerAddTV.gone()
            }
        }
    }

    override fun canDragItemAtPosition(dragPosition: Int): Boolean = mItemList[dragPosition]?.first?.image_id != 0L

    override fun canDropItemAtPosition(dropPosition: Int): Boolean = mItemList[dropPosition]?.first?.image_id != 0L

    override fun onItemDragStarted(position: Int) {}

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {}

    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        val images = images()
        val keys = images.map { it.sort_key }.sorted()
        images.forEachIndexed { i, image -> image.sort_key = keys[i] }
    }

    inner class ViewHolder(val binding: ShopBannerEditItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.shopBannerFL, true) {

        init {
            binding.shopBannerDeleteIB.setOnClickListener {
                val position = bindingAdapterPosition
                val image = mItemList.getOrNull(position)?.first ?: return@setOnClickListener
                removeItem(position)
                onItemDelete(image.image_id)
                addEmptySlot()
            }
        }

        override fun onItemClicked(view: View) {
            clickedPosition = bindingAdapterPosition
            onItemClick(mItemList.getOrNull(clickedPosition)?.first?.image_id)
        }
    }
}
