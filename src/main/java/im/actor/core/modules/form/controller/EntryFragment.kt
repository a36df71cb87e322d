/*
 * Shows one submission of a group's form and offers delete, edit, forward and PDF export for it.
 * onCreate reads the group's schema and settings, plus the entry id and pending flag from the
 * hosting activity's intent. onViewCreated observes the entry through FormViewModel. Each emission
 * merges schema and data into form elements, filters them by admin rights in load and rebinds the
 * adapter. The options menu depends on the loaded entry, so it is rebuilt after each emission.
 * forward gathers file attachments from child messages, turns division and cascade ids into
 * readable names, then opens the forward sheet.
 */
package im.actor.core.modules.form.controller

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.MessageState
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.controller.settings.FormSettings
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.adapter.EntryDetailsAdapter
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.modules.form.view.viewmodel.FormViewModel
import im.actor.core.viewmodel.GroupVM
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.forward.ForwardFragment
import im.actor.sdk.databinding.FormEntryDetailsBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EntryFragment : EntityFragment<FormModule, FormEntryDetailsBinding>(
    ActorSDKMessenger.messenger().formModule, true
) {
    /**
     * Set in onCreate and read when the menu is built, so menu code relies on onCreate having run
     * first.
     */
    private lateinit var formSettings: FormSettings
    private var schema: String? = null
    /**
     * Null until the first non-null emission. load, delete, edit and forward dereference it with
     * !!, so they need an entry already loaded.
     */
    private var model: EntryModel? = null
    private var fields: List<BaseFormElement<*>>? = null
    private var adapter: EntryDetailsAdapter? = null
    /**
     * Taken from the "PARAM_2" intent extra and defaults to 0 when absent; it is used both to
     * observe the entry and to look up the message in onActive.
     */
    private var entryId: Long = 0
    private var isPending: Boolean = false
    /**
     * Lazy, so the fragment-scoped CascadeViewModel is only obtained on the first cascade lookup
     * during a forward.
     */
    private val cascadeViewModel by lazy {
        ViewModelProvider(this)[CascadeViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        schema = module.getSchema(peer)

        formSettings = module.getSettings(peer)

        entryId = requireActivity().intent.getLongExtra("PARAM_2", 0)
        isPending = requireActivity().intent.getBooleanExtra("PARAM_3", false)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FormEntryDetailsBinding {
        return FormEntryDetailsBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.avatar.init(Screen.dp(40f), 18f)
        binding.owner.setTextColor(ActorStyle.getPrimaryColor(requireContext()));
        binding.date.setTypeface(Fonts.light())

        val vm = ViewModelProvider(this)[FormViewModel::class.java]
        // Every emission replaces model, fields and adapter, while a null emission closes the
        // activity.
        vm.getEntry(peer, entryId).observe(viewLifecycleOwner) {
            if (it != null) {
                model = it
                val formattedJson = Formatter.mergeJson(schema, it.data)
                fields = FormBuilder.extractElementFromJson(formattedJson)
                // load runs as an argument here, after model and fields are assigned on the lines
                // above, because it iterates fields!! and reads model!!.
                adapter = EntryDetailsAdapter(peer, groupVM.isCanEditAdmins.get(), it, load())
                adapter!!.fragment = this
                binding.collection.adapter = adapter
                // Edit and delete visibility compare against the entry's sender, so the menu is
                // rebuilt once the entry is known.
                activity?.invalidateOptionsMenu()
            } else {
                finishActivity()
            }
        }
    }

    /**
     * Fills the header with the sender's name, avatar (tapping opens their profile) and full date,
     * then returns the fields this user may see.
     */
    private fun load(): List<BaseFormElement<*>> {
        val vm: UserVM? = ActorSDKMessenger.users().get(model!!.senderId)
        binding.owner.text = vm!!.completeName.get()
        binding.avatar.bind(vm)
        binding.avatar.setOnClickListener {
            ActorSDKLauncher.startProfileActivity(
                context, model!!.senderId
            )
        }
        binding.date.text = ActorSDKMessenger.messenger().formatter.formatDateFull(model!!.date)

        val objects = ArrayList<BaseFormElement<*>>()

        for (field in fields!!) {
            // Admins see every field, and non-admins see fields not marked forAdmin. A forAdmin
            // field is still shown to a non-admin when it is readOnlyForNonAdmins. For example,
            // forAdmin=true with readOnly=false stays hidden.
            if (groupVM.isCanEditAdmins.get() || !field.forAdmin()) {
                objects.add(field)
            } else if (field.forAdmin() && field.readOnlyForNonAdmins()) {
                objects.add(field)
            }
        }

        return objects
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)

        // add PDF menu item
        val exportPdf: MenuItem = menu.findItem(R.id.pdf)
        exportPdf.isVisible = true

        val forwardAndShare: MenuItem = menu.findItem(R.id.forward)
        forwardAndShare.isVisible = true

        val next: MenuItem = menu.findItem(R.id.next)
        next.isVisible = false

        val edit = menu.findItem(R.id.edit)
        // Edit needs a schema, a non-pending entry and a non-guest user who is either an admin or
        // the entry's author while editable_by_users is on. For example, a non-admin author with
        // editable_by_users off sees no edit item.
        edit.isVisible = module.hasSchema(peer) && !isPending && ((formSettings.editable_by_users &&
                ActorSDKMessenger.myUid() == (model?.senderId ?: 0)) || groupVM.isCanEditAdmins.get()) &&
                !(groupVM.isGuest.get())

        val delete = menu.findItem(R.id.delete)
        // The author may delete when deletable_by_users is on, and admins may delete otherwise.
        // Guests never get the item. Before the entry loads, senderId falls back to 0, so only
        // admins pass.
        delete.isVisible = if (formSettings.deletable_by_users && ActorSDKMessenger.myUid() == (model?.senderId ?: 0)) {
            !(groupVM.isGuest.get())
        } else if (groupVM.isCanEditAdmins.get()) {
            !groupVM.isGuest.get()
        } else {
            false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            delete()

            return true
        } else if (item.itemId == R.id.edit) {
            // Reads settings afresh instead of the cached formSettings; admins may edit even when
            // the form is disabled.
            if (!groupVM.isCanEditAdmins.get() && module.getSettings(peer).disabled) {
                toast(R.string.form_is_disabled)

                return false
            }

            // The editor is addressed by the entry's randomId, not by entryId.
            startActivity(
                FormIntents.openEntryPagesEditor(
                    requireActivity(),
                    model!!.randomId
                )
            )

            return true
        } else if (item.itemId == R.id.forward) {
            // Forward and PDF do not return true here; they fall through to the super call.
            forward()
        }
        else if (item.itemId == R.id.pdf) {
            //make PDF of the form
            val view: View = requireView().findViewById(R.id.formEntityContentLL)
            // The PDF file name joins the English app name, group name and entryId with
            // underscores, e.g. title "App", group "Sales", id 42 gives "App_Sales_42".
            val title = LayoutUtil.getEnglishString(context, R.string.app_name);

            val groupName = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()
            LayoutUtil.makePdf(view, title + "_" + groupName + "_" + entryId)
        }

        return super.onOptionsItemSelected(item)
    }

    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.form_alert_delete_submission))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { dialog: DialogInterface?, which: Int ->
                module.deleteMessages(peer, longArrayOf(model!!.randomId))

                finishActivity()
            }
            .show()
    }

    private fun forward() {
        val menu = ContextMenu(context)
        menu.addItem(R.string.form_forward_with_sender_info, R.drawable.ic_forward)
        menu.addItem(R.string.form_forward_without_sender_info, R.drawable.ic_forward)

        // Position 0 is the "with sender info" item, and position 1 forwards without it.
        menu.showBottomSheet({ _, _, position, _ ->
            menu.btmSheetDlg.dismiss()

            // sender and date are only passed when forwarding with sender info
            val senderId = if (position == 0) model!!.senderId else null
            val date = if (position == 0) model!!.date else null

            val moduleContext = ActorSDKMessenger.messenger().moduleContext
            // Child messages of the entry are fetched, and only those whose "attachment" ext text
            // is "file" and whose content is a DocumentContent are kept, keyed by engineId.
            moduleContext.messagesModule.getConversationEngine(peer)
                .getChildren(model!!.randomId) { childMessages, topSortKey, bottomSortKey ->
                    val children = HashMap<Long, DocumentContent?>()

                    childMessages.forEach { model ->
                        val value = GlobalUtils.getExtValue(model.ext, "attachment")
                        if (value != null) {
                            if ("file" == (value as ApiStringValue).text) {
                                val content = model.content
                                if (content is DocumentContent) {
                                    children[model.engineId] = content
                                }
                            }
                        }
                    }

                    val schema = module.getSchema(peer)!!
                    // A null data string is treated as empty before merging with the schema.
                    var data = model!!.data ?: ""

                    val list = FormBuilder.extractElementFromJson(
                        Formatter.mergeJson(
                            schema, data
                        )
                    )
                    // Runs on the main thread inside lifecycleScope, so the work is dropped if the
                    // fragment's lifecycle ends before it finishes.
                    lifecycleScope.launch(Dispatchers.Main) {
                        list.forEach {
                            // division selection
                            if (it.type == 21) {
                                if (it.value.isNotBlank()) {
                                    // A division field's value is looked up in DivisionsStorage
                                    // and replaced by the matching titles joined with ", ".
                                    var divisions = DivisionsStorage.database.getDivisionsNonPromise(it.value)
                                    var formatted = divisions.joinToString(", ") { d -> d.title }
                                    it.setValue(formatted);
                                }
                            // cascade selection
                            } else if (it.type == 22) {
                                if (it.value.isNotBlank()) {
                                    // A cascade value such as "[3, -, 7]" loses its brackets,
                                    // splits into "3", "-", "7", drops the "-" placeholder and
                                    // becomes ids 3 and 7.
                                    val entries =
                                        it.value.removeSurrounding("[", "]").split(", ").filter { entry -> entry !="-" }

                                    val entriesList = entries.map { it.toLong() }

                                    val fetchENDPoint = it.ext.get("fetchURL")
                                    // The selected names are awaited before the export below; a
                                    // field without a "fetchURL" ext is forwarded empty.
                                    it.setValue(fetchENDPoint?.let { url ->
                                        cascadeViewModel.getSelectedCascadeSync(url, entriesList).map { c -> c?.name }.joinToString(", ")
                                    } ?: "");

                                }
                            }
                        }
                        // Re-exports the elements with their readable values, so the forwarded
                        // data shows names instead of ids.
                        data = FormBuilder.exportToJson(list, false).toString()
                        // The group's name is captured at forward time, and senderId and date stay
                        // null when forwarding without sender info.
                        val forwardedFormContent = ForwardedFormContent.create(
                            (ActorSDKMessenger.groups().get(peer.peerId.toLong()) as GroupVM).name.get(),
                            data,
                            schema,
                            senderId,
                            date,
                            children
                        )
                        // A local message with zero ids, the current time, the user's own uid and
                        // SENT state is built only to carry the forwarded form into
                        // ForwardFragment.sendForm.
                        val model = ChatItemModel.MessageModel(
                            peer.uniqueId,
                            0,
                            0,
                            System.currentTimeMillis(),
                            ActorSDKMessenger.messenger().myUid(),
                            MessageState.SENT,
                            null,
                            null,
                            forwardedFormContent,
                            null
                        )
                        ForwardFragment.sendForm(model, peer).show(
                            childFragmentManager, "ForwardFragment"
                        )
                    }
                }
        })
    }

    /**
     * Looks up the entry's message by entryId and marks it seen only when it exists, came from
     * someone else and is not yet seen by this user.
     */
    fun onActive() {
        val msg =
            ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
                .getValue(entryId)

        if (msg != null && msg.senderId != ActorSDKMessenger.myUid() && !msg.isSeenByMe) {
            module.seenMessages(peer, listOf(msg))
        }
    }
}
