/*
 * A bottom sheet that collects a tag name, colour and filter flag, then sends a new tag to the
 * shop module for the peer given in its arguments. The peer is read from the peerId argument in
 * onCreate, so it is set before any button can reach addTag. A random colour from tag_colors is
 * preselected when the view is built. Tapping the colour card shows a palette, and picking a
 * colour there overwrites the field and hides the palette again. The add and done buttons share
 * one validation and submit path.
 */
package im.actor.core.modules.shop.controller.settings

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopAddTagFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.view.FullBottomSheetFragment
import java.util.Random

class AddTagFragment : FullBottomSheetFragment<ShopAddTagFragmentBinding>() {


    private val module: ShopModule = ActorSDKMessenger.messenger().shopModule
    private lateinit var peer: Peer
    /**
     * Holds the chosen ARGB colour; onViewCreated replaces the white default before the user can
     * submit.
     */
    private var color: Int = Color.WHITE


    private lateinit var allColors: IntArray


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peer = Peer.fromUniqueId(requireArguments().getLong("peerId"))
    }


    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShopAddTagFragmentBinding {
        return ShopAddTagFragmentBinding.inflate(inflater, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.projectTagColorCV.setOnClickListener {
            binding.projectTagColorPaletteHolderCV.visibility = View.VISIBLE
        }

        binding.projectTagAddBT.setOnClickListener {
            addTag()
        }
        binding.projectTagDoneBT.setOnClickListener {
            addTag()
        }

        binding.projectTagCancelBT.setOnClickListener {
            dismiss()
        }


        //Tag Colors
        allColors = resources.getIntArray(R.array.tag_colors)
        // The generator is seeded with the current time, and nextInt(size) returns an index in 0
        // until size, so any entry of tag_colors can be preselected.
        val randomNumber = Random(System.currentTimeMillis())
        color = allColors[randomNumber.nextInt(allColors.size)]
        binding.projectTagColorCV.setCardBackgroundColor(color)

        binding.projectTagColorPalette.apply {
            setColors(allColors)
            setSelectedColor(color)
            setOnColorSelectedListener { color ->
                this@AddTagFragment.color = color
                binding.projectTagColorCV.setCardBackgroundColor(this@AddTagFragment.color)
                binding.projectTagColorPaletteHolderCV.visibility = View.GONE
            }
        }


    }


    /**
     * Checks the input, then builds a TagModel with a fresh random id and sort key and closes the
     * sheet. A blank trimmed name, or a connecting state, shows a snackbar and leaves the sheet
     * open for another try.
     */
    private fun addTag() {
        val tag = binding.projectTagNameET.text.toString().trim()
        if (tag.isBlank()) {
            Snackbar.make(requireView(), R.string.entity_req_title, Snackbar.LENGTH_LONG).show()
            return
        }
        if (GlobalUtils.isConnecting()) {
            Snackbar.make(requireView(), R.string.error_connection, Snackbar.LENGTH_LONG).show()
            return
        }




        module.addTag(
            peer,
            TagModel(
                peerId = peer.peerId,
                randomId = RandomUtils.nextRid(),
                title = tag,
                color = "#${Integer.toHexString(color)}",
                sortKey = JavaUtil.getSortKey(0),
                isFilter = binding.shopTagIsFilterableCB.isChecked
            )
        )

        dismiss()
    }


}
