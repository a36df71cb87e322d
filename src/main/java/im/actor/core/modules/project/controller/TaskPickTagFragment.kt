/*
 * Bottom sheet for picking tags for a task in a peer's project, and for creating new tags on the
 * spot when the user is an admin. The starting selection comes from saved state or from the
 * "selectedTagIds" argument, then lives in the TagPickAdapter. A fresh adapter is built each time
 * the peer's tag list emits, and each one inherits the previous selection. Done passes the chosen
 * tag models to the parent fragment, which must implement OnTagPicked. A text watcher controls the
 * add button, and each new tag gets a randomly chosen palette color.
 */
package im.actor.core.modules.project.controller

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import im.actor.core.entity.Peer
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.entity.Tag
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.adapter.TagPickAdapter
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.PickTagFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import java.util.Random

class TaskPickTagFragment
    : FullBottomSheetFragment<PickTagFragmentBinding>() {

    private val module: ProjectModule = ActorSDKMessenger.messenger().projectModule

    private lateinit var viewModel: ProjectViewModel
    private lateinit var peer: Peer
    private var isAdmin = false

    private var tagAdapter: TagPickAdapter? = null

    // Starting selection ids; read only when the first adapter is built, after which the adapter's
    // set holds the live selection.
    private lateinit var selectedTags: LongArray

    private var color = Color.WHITE
    private lateinit var allColors: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ProjectViewModel::class.java)
        peer = Peer.fromUniqueId(requireArguments().getLong("peerId"))
        isAdmin = requireArguments().getBoolean("isAdmin", false)
        // Saved state is checked before arguments so picks made before a configuration change are
        // kept; if neither has "selectedTagIds", the !! throws.
        selectedTags = if (savedInstanceState != null && savedInstanceState.containsKey("selectedTagIds")) {
            savedInstanceState.getLongArray("selectedTagIds")!!
        }else{
            requireArguments().getLongArray("selectedTagIds")!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only once an adapter exists; before the tags load, the arguments still carry the
        // starting selection.
        if(tagAdapter != null){
            outState.putLongArray("selectedTagIds", tagAdapter!!.selectedTags.toLongArray())
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): PickTagFragmentBinding {
        return PickTagFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = binding.root.context

        binding.tagAddLL.visibility = if(isAdmin) View.VISIBLE else View.GONE

        viewModel.getTagsLive(peer).observe(viewLifecycleOwner, Observer { tags ->
            if (tags != null) {
                // The new adapter gets the previous adapter's selectedTags set, so choices survive
                // tag list refreshes; only the first build starts from the selectedTags ids.
                tagAdapter = TagPickAdapter(
                    requireActivity(),
                    tags.toMutableList(),
                    if (tagAdapter != null) tagAdapter!!.selectedTags else selectedTags.toMutableSet()
                )
                binding.tagRV.adapter = tagAdapter
            }
        })

        binding.tagCancelBT.setOnClickListener {
            dismiss()
        }

        // The cast throws if the parent fragment does not implement OnTagPicked; if the tags never
        // loaded, null is passed.
        binding.tagDoneBT.setOnClickListener {
            (parentFragment as OnTagPicked).onTagPicked(tagAdapter?.getSelectedTagModels())
            dismiss()
        }

        val blueColorState = ColorStateList.valueOf(ActorStyle.getPrimaryColor(context))
        val greyColorState = ColorStateList.valueOf(ActorStyle.getDarkGreyColor(context))
        binding.tagNameET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The color chip appears for any non-empty text, even only spaces, while the add
                // button below needs text that is non-blank after trimming.
                binding.tagColorCV.visibility = if(s.isNullOrEmpty()) View.GONE else View.VISIBLE
                var enable = false
                if (s != null && s.toString().trim().isNotEmpty()) {
                    enable = true
                    ImageViewCompat.setImageTintList(binding.tagAddBT, blueColorState)
                } else {
                    ImageViewCompat.setImageTintList(binding.tagAddBT, greyColorState)
                }
                binding.tagAddBT.isEnabled = enable
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        binding.tagEditBT.visibility = if(isAdmin) View.VISIBLE else View.GONE
        binding.tagEditBT.setOnClickListener {
            startActivity(ProjectIntents.openSettingsTags(requireActivity()))
        }

        binding.tagColorCV.setOnClickListener {
            binding.tagColorPaletteHolderCV.visible()
        }

        // Starts disabled and grey because the field is empty and afterTextChanged has not run
        // yet.
        binding.tagAddBT.isEnabled = false
        binding.tagAddBT.setOnClickListener {
            addTag()
        }
        ImageViewCompat.setImageTintList(binding.tagAddBT, ColorStateList.valueOf(ActorStyle.getDarkGreyColor(context)))

        allColors = resources.getIntArray(R.array.tag_colors)
        // Seeds a new Random with the current time and picks an index from 0 until allColors.size;
        // with 8 colors, the index is 0 to 7.
        color = allColors[Random(System.currentTimeMillis()).nextInt(allColors.size)]
        binding.tagColorCV.setCardBackgroundColor(color)

        binding.tagColorPalette.setColors(allColors)
        binding.tagColorPalette.setSelectedColor(color)

        // The lambda parameter shadows the field, so the field is assigned through this.color.
        binding.tagColorPalette.setOnColorSelectedListener { color ->
            this.color = color
            binding.tagColorCV.setCardBackgroundColor(color)
            binding.tagColorPaletteHolderCV.gone()
        }
    }

    private fun addTag() {
        val tagName = binding.tagNameET.text.toString().trim()
        // Repeats the button's non-blank rule and shows a toast instead of sending an empty name.
        if (tagName.isBlank()) {
            toastLong(R.string.entity_req_title)
            return
        }
        // Nothing is sent while the connection is being established; the typed name stays in the
        // field so it can be retried.
        if (GlobalUtils.isConnecting()) {
            toastLong(R.string.error_connection)
            return
        }
        // The ARGB int becomes lowercase hex after "#"; for example, opaque red 0xFFFF0000 becomes
        // "#ffff0000".
        module.addTag(peer, Tag(tagName, "#${Integer.toHexString(color)}"))
        // Clearing the text fires the watcher, which hides the color chip and disables the add
        // button again.
        binding.tagNameET.setText("")

        // pick a fresh random color for the next tag
        color = allColors[Random(System.currentTimeMillis()).nextInt(allColors.size)]
        binding.tagColorCV.setCardBackgroundColor(color)

        binding.tagColorPalette.setSelectedColor(color)
        binding.tagColorPaletteHolderCV.gone()
    }
}
