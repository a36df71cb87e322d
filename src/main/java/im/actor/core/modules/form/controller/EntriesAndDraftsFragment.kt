/*
 * Shows a form group's submitted entries and local drafts in one list, with a floating button that
 * opens the entry page editor. Once the view exists, init builds the adapter and view model and
 * starts observing the combined list. getEntriesAndDraft swaps the observed LiveData for either
 * the full list or a keyword search. Every emission goes through updateList, which fills the
 * adapter, the count and the empty screen. onResume works out from group settings, admin rights
 * and guest status whether new entries may be created, and a successful editor result shows a
 * toast and scrolls back to the top.
 */
package im.actor.core.modules.form.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.storage.AbstractEntry
import im.actor.core.modules.form.storage.DraftModel
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.view.adapter.EntryAndDraftAdapter
import im.actor.core.modules.form.view.viewmodel.FormViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.FormEntriesBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class EntriesAndDraftsFragment : EntityFragment<FormModule, FormEntriesBinding>(ActorSDKMessenger.messenger().formModule, false) {

    private var entryAndDraftAdapter: EntryAndDraftAdapter? = null
    private var entriesLive: LiveData<List<AbstractEntry>>? = null
    /**
     * Set on each load so the layout animation runs only on the first non-empty emission after a
     * load that asked for it.
     */
    private var needCollectionAnimation = false
    /**
     * Null until the first onResume binding, so the first computed answer always differs and sets
     * the button and the empty text.
     */
    private var showFab: Boolean? = null
    /**
     * Null until the onResume binding has run.
     */
    private var isDisabled: Boolean? = null
    private var viewModel: FormViewModel? = null
    /**
     * One shared observer instance, so getEntriesAndDraft can detach it from the previous LiveData
     * before attaching it to a new one.
     */
    private val observer = Observer<List<AbstractEntry>> { entries -> updateList(entries) }

    /**
     * Only this launcher shows the saved toast and scrolls to the top, and only when the editor
     * returns RESULT_OK.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            toast(R.string.form_toast_draft_saved)
            active()
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FormEntriesBinding {
        return FormEntriesBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        val img = if (Brand.isOfficial) R.drawable.official_empty_form else R.drawable.ic_logo_form
        binding.entryEmptyImageIV.setImageDrawable(ContextCompat.getDrawable(requireContext(), img))
        binding.newFAB.setOnClickListener {
            // While isDisabled is still null, the click is treated as enabled.
            if (isDisabled == true) {
                toast(R.string.form_is_disabled)
                return@setOnClickListener
            }
            activityLauncher.launch(FormIntents.openEntryPagesEditor(requireActivity()))
        }
        // Must be set before getEntriesAndDraft runs at the end of init, because that call loads
        // nothing while viewModel is null.
        viewModel = ViewModelProvider(this)[FormViewModel::class.java]
        val peer = peer
        val myUid = ActorSDKMessenger.messenger().myUid()
        val listener = object : EntryAndDraftAdapter.EventListener {
            override fun onEntryClick(model: EntryModel, isPending: Boolean) {
                // Admins can always read the timeline; other users get the group's
                // can_read_timeline setting.
                val canReadTimeline = if (groupVM.isCanEditAdmins.get()) true else module.getSettings(peer).can_read_timeline
                startActivity(FormIntents.openEntry(activity, model.randomId, isPending, canReadTimeline, model.senderId))
            }

            override fun onDraftClick(model: DraftModel) {
                // Launched with startActivity rather than activityLauncher, so closing the editor
                // from a draft shows no saved toast.
                startActivity(FormIntents.openEntryPagesEditor(requireActivity(), 0, model.id))
            }
        }

        // The admin flag is read once here, so later changes to it do not reach the adapter.
        entryAndDraftAdapter = EntryAndDraftAdapter(peer, groupVM.isCanEditAdmins.get(), myUid, listener)
        binding.formEntryCollectionRV.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = entryAndDraftAdapter
        }

        changeElevationDuringScrollAndBindExtendedFAB(binding.formEntryCollectionRV, binding.divider, binding.newFAB)

        binding.count.setTypeface(Fonts.medium())
        getEntriesAndDraft(needAnimate = true)
    }

    override fun onResume() {
        super.onResume()
        // Admins are never disabled; other users take the group's disabled setting.
        bind(groupVM.getExt(), groupVM.isCanEditAdmins, groupVM.isGuest) { _, _, canEditAdmins, _, isGuest, _ ->
            isDisabled = if (canEditAdmins) false else module.getSettings(peer).disabled
            // Creation needs the form enabled, the user not a guest and a schema present. For
            // example, an admin who is a guest gets false even though isDisabled is false.
            val canCreate = !(isDisabled!! || isGuest) && module.hasSchema(peer)
            // Repeated emissions with the same answer skip show/hide and the text update.
            if (showFab != canCreate) {
                showFab = canCreate
                binding.newFAB.apply {
                    if (canCreate) show() else hide()
                }
                binding.entryEmptyTextTV.text = getString(if (canCreate) R.string.form_empty_list_text else R.string.form_is_disabled)
            }
        }
    }

    fun active() {
        binding.formEntryCollectionRV.scrollToPosition(0)
    }

    /**
     * The old LiveData is detached first so results from an earlier query cannot overwrite the new
     * one. An empty keyword loads everything.
     */
    fun getEntriesAndDraft(searchKeyword: String = "", needAnimate: Boolean = false) {
        needCollectionAnimation = needAnimate
        entriesLive?.removeObserver(observer)
        entriesLive = null
        viewModel?.let { viewModel ->
            val newLiveData = if (searchKeyword.isEmpty()) viewModel.getEntriesAndDrafts(peer) else viewModel.getEntriesAndDraftsWithKeyword(peer, searchKeyword)
            entriesLive = newLiveData
            newLiveData.observe(viewLifecycleOwner, observer)
        }
    }

    private fun updateList(entries: List<AbstractEntry>) {
        entryAndDraftAdapter?.submitList(entries)
        binding.count.text = getString(R.string.count, entries.size)
        if (entries.isEmpty()) {
            binding.formEntryCollectionRV.gone()
            binding.entryEmptyScreenLL.visible()
        } else {
            binding.formEntryCollectionRV.visible()
            binding.entryEmptyScreenLL.gone()
            // The flag is cleared once the animation is used, so later updates do not re-animate.
            // An empty result leaves it set until the first non-empty list arrives.
            if (needCollectionAnimation) {
                needCollectionAnimation = false
                binding.formEntryCollectionRV.scheduleLayoutAnimation()
            }
        }
    }

}
