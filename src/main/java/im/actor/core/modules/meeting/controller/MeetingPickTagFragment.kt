/*
 * Shows a bottom sheet where the user picks meeting tags for a peer and, if an admin, creates new
 * ones. The starting tag IDs come in through create() and are read in onCreate, from saved state
 * if present. They seed the adapter when the tag list LiveData first emits. After that, the
 * adapter's set holds the live selection, and it is what gets saved and returned. Done passes the
 * selected tag models to the parent fragment, and adding a tag sends its name, hex color and
 * timestamp to the meeting module.
 */
package im.actor.core.modules.meeting.controller

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.entity.Tag
import im.actor.core.modules.meeting.util.MeetingIntents
import im.actor.core.modules.meeting.view.adapter.MeetingPickTagAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.PickTagFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import java.util.Date
import java.util.Random

class MeetingPickTagFragment : FullBottomSheetFragment<PickTagFragmentBinding>() {

    private val module = ActorSDKMessenger.messenger().meetingModule
    private lateinit var viewModel: MeetingViewModel
    private lateinit var peer: Peer
    private var isAdmin = false
    /**
     * Holds the starting IDs and is read only to seed the first adapter, so it does not follow
     * later checks or unchecks.
     */
    private lateinit var selectedTags: LongArray
    private var tagAdapter: MeetingPickTagAdapter? = null
    /**
     * Color for the next tag the user adds; it stays -1 until onViewCreated picks a random palette
     * entry.
     */
    private var color: Int = -1
    private lateinit var allColors: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MeetingViewModel::class.java)
        peer = Peer.fromUniqueId(requireArguments().getLong("peerId"))
        isAdmin = requireArguments().getBoolean("isAdmin", false)
        // Restored selection takes precedence over the initial arguments
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedTagIds")) {
            val deserialized = savedInstanceState.getLongArray("selectedTagIds")
            selectedTags = deserialized!!
        } else {
            // create() always puts this key, so the fragment must be built through create() or
            // this !! throws.
            val serialized = requireArguments().getLongArray("selectedTagIds")
            selectedTags = serialized!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The adapter is null until the tag list first emits; then nothing is saved, and onCreate
        // falls back to the arguments.
        if (tagAdapter != null) {
            val arrayToSave = tagAdapter!!.selectedTags.toLongArray()
            outState.putLongArray("selectedTagIds", arrayToSave)
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): PickTagFragmentBinding {
        return PickTagFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tagAddLL.visibility = if (isAdmin) View.VISIBLE else View.GONE

        viewModel.getAllTagsLive(peer).observe(viewLifecycleOwner) {
            it?.let { data ->
                val selectedTagsData = tagAdapter?.selectedTags ?: selectedTags.toMutableSet()
                tagAdapter = MeetingPickTagAdapter(data.toMutableList(), selectedTagsData)
                binding.tagRV.adapter = tagAdapter
            }
        }

        binding.tagCancelBT.setOnClickListener { dismiss() }

        // The parent fragment must implement OnTagPicked or this cast throws; with no adapter yet,
        // an empty list is sent.
        binding.tagDoneBT.setOnClickListener {
            (parentFragment as OnTagPicked).onTagPicked(
                tagAdapter?.getSelectedTagModels()
                    ?: listOf()
            )
            dismiss()
        }

        val blueColorState =
            ColorStateList.valueOf(ActorStyle.getPrimaryColor(requireContext()))
        val greyColorState =
            ColorStateList.valueOf(ActorStyle.getDarkGreyColor(context))

        binding.tagNameET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The color swatch is shown only while the name field has text.
                binding.tagColorCV.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                // The add button is enabled only for text that is not blank after trimming, and
                // its tint follows: "  " gives a grey, disabled button, while "a" gives a blue,
                // enabled one.
                binding
                    .tagAddBT
                    .isEnabled = if (s.isNullOrEmpty() || s.trim().isEmpty()) {
                    ImageViewCompat.setImageTintList(binding.tagAddBT, greyColorState)
                    false
                } else {
                    ImageViewCompat.setImageTintList(binding.tagAddBT, blueColorState)
                    true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        binding.tagEditBT.visibility = if (isAdmin) View.VISIBLE else View.GONE
        binding.tagEditBT.setOnClickListener {
            startActivity(MeetingIntents.openSettingsTags(requireActivity()))
        }

        binding.tagColorCV.setOnClickListener {
            binding.tagColorPaletteHolderCV.visible()
        }

        // The watcher fires only on change, so the initial disabled, grey state is set here by
        // hand.
        binding.tagAddBT.isEnabled = false
        binding.tagAddBT.setOnClickListener {
            addTag()
        }


        ImageViewCompat.setImageTintList(
            binding.tagAddBT, ColorStateList.valueOf(
                ActorStyle.getDarkGreyColor(
                    binding.tagAddBT.context
                )
            )
        )

        allColors = resources.getIntArray(R.array.tag_colors)
        // Picks an index in [0, size), seeded from the current time.
        color = allColors[Random(System.currentTimeMillis()).nextInt(allColors.size)]
        binding.tagColorCV.setCardBackgroundColor(color)
        binding.tagColorPalette.colors = allColors
        binding.tagColorPalette.selectedColor = color
        // Picking a palette color updates the swatch and closes the palette.
        binding.tagColorPalette.setOnColorSelectedListener {
            color = it
            binding.tagColorCV.setCardBackgroundColor(color)
            binding.tagColorPaletteHolderCV.gone()
        }

    }

    private fun addTag() {
        // A blank name or a connecting state shows a snackbar and sends nothing.
        val name = binding.tagNameET.text.toString().trim()
        if (name.isBlank()) {
            Snackbar.make(requireView(), R.string.entity_req_title, Snackbar.LENGTH_LONG).show()
            return
        } else if (GlobalUtils.isConnecting()) {
            Snackbar.make(requireView(), R.string.error_connection, Snackbar.LENGTH_LONG).show()
            return
        }
        // The ARGB int becomes hex digits without padding, e.g. 0xFF2196F3 gives "#ff2196f3".
        val hexColor = "#" + Integer.toHexString(color)
        module.addTag(
            peer,
            Tag(
                name,
                hexColor,
                Date().time
            )
        )

        // Clearing the text makes the watcher hide the swatch and disable the add button again.
        binding.tagNameET.setText("")

        // Each new tag starts with a fresh random color, and the palette is closed.
        color = allColors[Random(System.currentTimeMillis()).nextInt(allColors.size)]
        binding.tagColorCV.setCardBackgroundColor(color)
        binding.tagColorPalette.selectedColor = color
        binding.tagColorPaletteHolderCV.gone()
    }

    companion object {

        /**
         * Puts every argument onCreate reads; the peer is stored by its unique ID and rebuilt with
         * Peer.fromUniqueId.
         */
        fun create(
            peer: Peer,
            isAdmin: Boolean,
            selectedTagIds: List<Long>
        ): MeetingPickTagFragment {
            val fragment = MeetingPickTagFragment()
            val bundle = Bundle()
            bundle.putLong("peerId", peer.uniqueId)
            bundle.putBoolean("isAdmin", isAdmin)
            bundle.putLongArray("selectedTagIds", selectedTagIds.toLongArray())
            fragment.arguments = bundle
            return fragment
        }

    }
}
