/*
 * Shows a meeting's location as a map point, an address and a link, in a bottom sheet that either
 * edits them or only displays them. create puts the arguments in a bundle. onCreate reads them
 * into a new LocationModel that the sheet changes as the user works. onViewCreated then binds the
 * three sections, and the map section binds itself again after each pick or removal. The done
 * button copies the text fields into that model and passes it to the parent fragment if the parent
 * implements OnLocationPicked, then closes the sheet.
 */
package im.actor.core.modules.meeting.controller

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import im.actor.core.modules.meeting.entity.Location
import im.actor.core.modules.meeting.storage.LocationModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.Intents
import im.actor.sdk.databinding.MeetingEditLocationFragmentBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import im.actor.sdk.view.markdown.AndroidMarkdown

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeetingEditLocationFragment :
    FullBottomSheetFragment<MeetingEditLocationFragmentBinding>() {

    companion object {
        /**
         * The mode flag is always stored, but the model only when it is not null, so onCreate's
         * containsKey check picks between copying a model and starting an empty one.
         */
        fun create(model: LocationModel?, isEditMode: Boolean): MeetingEditLocationFragment {
            val meetingEditLocationFragment = MeetingEditLocationFragment()
            val bundle = Bundle()
            bundle.putBoolean("isEditMode", isEditMode)
            if (model != null) {
                bundle.putSerializable("model", model)
            }
            meetingEditLocationFragment.arguments = bundle
            return meetingEditLocationFragment
        }
    }

    /**
     * Set again in onCreate from the arguments. When false, the sheet is read-only: the done and
     * remove buttons and empty sections are hidden and the text fields are disabled.
     */
    private var isEditMode = true
    /**
     * Assigned in onCreate, so the picker callback and every bind method must run after onCreate.
     */
    private lateinit var model: LocationModel

    /**
     * Registered as a property initializer so that it exists before the fragment is created. Any
     * OK result that carries data replaces the point, with each missing coordinate read as 0.0,
     * and redraws the map section.
     */
    private val locationPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { intent ->
                val lat = intent.getDoubleExtra("latitude", 0.0)
                val lon = intent.getDoubleExtra("longitude", 0.0)
                model.location = Location(lat, lon)
                bindLocation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isEditMode = requireArguments().getBoolean("isEditMode")
        model = if (requireArguments().containsKey("model")) {
            // The fields are copied into a new model, so edits made here replace values on that
            // copy and not on the object passed to create.
            val original = requireArguments().getSerializable("model") as LocationModel
            LocationModel(original.address, original.location, original.link)
        } else {
            LocationModel(null, null, null)
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingEditLocationFragmentBinding {
        return MeetingEditLocationFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In view mode there is nothing to confirm, so the done button is hidden and the header is
        // centered in its place.
        if (!isEditMode) {
            binding.editLocationDoneIV.gone()
            binding.editLocationHeaderTV.gravity = Gravity.CENTER_HORIZONTAL
        }
        binding.editLocationDoneIV.setOnClickListener { next() }
        makeBold()
        bindLocation()
        bindAddress()
        bindLink()
    }

    private fun makeBold() {
        binding.editLocationHeaderTV.typeface = Fonts.bold()
        binding.editLocationEmptyLocationTV.typeface = Fonts.bold()
        binding.editLocationAddressET.typeface = Fonts.bold()
        binding.editLocationLinkET.typeface = Fonts.bold()
    }

    /**
     * Called again after picking or removing a point, so it sets every listener and visibility
     * each time rather than only once.
     */
    private fun bindLocation() {
        if (model.location != null) {
            binding.editLocationEmptyLocationTV.gone()
            binding.editLocationNotEmptyLocationCL.visible()
            binding.editLocationContainerSDV.setOnClickListener {
                // Tapping the map reopens the picker at the current coordinates in edit mode, or
                // opens the point elsewhere in view mode.
                if (isEditMode) {
                    val intent = Intents.pickLocation(
                        requireContext(), false,
                        model.location!!.latitude, model.location!!.longitude
                    )
                    locationPickerLauncher.launch(intent)
                } else {
                    startActivity(
                        Intents.openLocation(
                            requireContext(), model.location!!.latitude, model.location!!.longitude
                        )
                    )
                }
            }

            // Clears the old image first, so a previous map is not shown while the new one
            // downloads.
            binding.editLocationContainerSDV.setImageURI(null as String?)
            // The scope is captured now so the callback posts to the main thread through the
            // view's lifecycle and does not outlive the view.
            val viewScope = viewLifecycleOwner.lifecycleScope
            DownloadLocationImageHelper.downloadMapImage(
                requireContext(),
                model.location!!.latitude,
                model.location!!.longitude,
                "300x150"
            ).then { file ->
                viewScope.launch(Dispatchers.Main) {
                    try {
                        DownloadLocationImageHelper.bindImage(
                            binding.editLocationContainerSDV, file,
                            Screen.dp(300f), Screen.dp(150f),
                            Screen.dp(16f), Screen.dp(4f), Screen.dp(16f), Screen.dp(16f)
                        )
                    } catch (e: Exception) {
                        // A failed bind is only logged, and the map image stays empty.
                        e.printStackTrace()
                    }
                }
            }
            if (isEditMode) {
                binding.editLocationRemoveIV.visible()
            } else {
                binding.editLocationRemoveIV.gone()
            }
            binding.editLocationRemoveIV.setOnClickListener {
                // Clearing the point and rebinding switches the section to the empty prompt.
                model.location = null
                bindLocation()
            }
        } else {
            binding.editLocationNotEmptyLocationCL.gone()
            binding.editLocationEmptyLocationTV.visible()
            binding.editLocationEmptyLocationTV.setOnClickListener {
                // The picker starts with no coordinates, since there is no point yet.
                locationPickerLauncher.launch(Intents.pickLocation(requireContext(), true, null, null))
            }
            // In view mode an absent point leaves no trace: both the prompt and its divider are
            // hidden.
            if (!isEditMode) {
                binding.editLocationEmptyLocationTV.gone()
                binding.editLocationLocationDividerDV.gone()
            }
        }
    }

    private fun bindAddress() {
        binding.editLocationAddressET.setText(model.address)
        binding.editLocationAddressET.isEnabled = isEditMode
        binding.editLocationAddressET.setTextColor(
            ActorStyle.getTextPrimaryColor(
                binding.editLocationAddressET.context
            )
        )
        // The address stays visible when it has text or can be edited. For example, a null address
        // in view mode hides the field and its divider.
        if (model.address?.isNotEmpty() == true || isEditMode) {
            binding.editLocationAddressET.visible()
            binding.editLocationAddressDividerDV.visible()
        } else {
            binding.editLocationAddressET.gone()
            binding.editLocationAddressDividerDV.gone()
        }
    }

    // Re-renders the link field with link markup while keeping the cursor position
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // The watcher removes itself before setText, because setText would otherwise call
        // afterTextChanged again and loop.
        override fun afterTextChanged(s: Editable?) {
            val selectionStart = binding.editLocationLinkET.selectionStart
            binding.editLocationLinkET.removeTextChangedListener(this)
            binding.editLocationLinkET.setText(
                AndroidMarkdown.processOnlyLinks(
                    requireContext(),
                    s.toString()
                )
            )
            binding.editLocationLinkET.setSelection(selectionStart)
            binding.editLocationLinkET.addTextChangedListener(this)
        }
    }

    private fun bindLink() {
        // The watcher is attached before setText so the stored link is also shown with link
        // markup.
        binding.editLocationLinkET.addTextChangedListener(textWatcher)
        binding.editLocationLinkET.setText(model.link)
        binding.editLocationLinkET.isEnabled = isEditMode
        binding.editLocationLinkET.setTextColor(
            ActorStyle.getTextPrimaryColor(
                binding.editLocationLinkET.context
            )
        )
        // The link is hidden only when it is empty in view mode. Unlike the address, there is no
        // branch that makes it visible again.
        if (model.link.isNullOrEmpty() && !isEditMode) {
            binding.editLocationLinkET.gone()
            binding.editLocationLinkDividerDV.gone()
        }
    }

    private fun next() {
        // Blank text becomes null. For example, "  " gives null and " Hall A " gives "Hall A". The
        // link below follows the same rule through ifEmpty.
        model.address = if (binding.editLocationAddressET.text?.trim().isNullOrEmpty()) {
            null
        } else {
            binding.editLocationAddressET.text.toString().trim()
        }
        model.link = binding.editLocationLinkET.text?.toString()?.trim()?.ifEmpty { null }
        (parentFragment as? OnLocationPicked)?.onLocationPicked(model)
        dismiss()
    }
}
