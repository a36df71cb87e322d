/*
 * Shows the details of a forwarded form entry in a list. onCreate decodes the forwarded content
 * from the activity intent. Once the view exists, init merges the form schema with the submitted
 * data into form elements, fills the sender header, and hands the filtered elements to a list
 * adapter. The order matters: forwardedFormContent must be set in onCreate before onViewCreated
 * runs init, and fields must be built before load reads it.
 */
package im.actor.sdk.controllers.conversation.messages.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.Formatter
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FormEntryDetailsBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class ForwardedFormFragment : BaseViewBindingFragment<FormEntryDetailsBinding>(){

    private lateinit var forwardedFormContent: ForwardedFormContent
    /**
     * Holds every element of the merged schema and data, including ones that load later leaves out
     * of the adapter.
     */
    private var fields: List<BaseFormElement<*>>? = null
    private var adapter: ForwardedFormDetailsAdapter? = null

    init {
        setTitle(R.string.form_entry_details)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the decoded content is any other content type.
        forwardedFormContent =
            AbsContent.parse(requireActivity().intent.getByteArrayExtra("PARAM_1")) as ForwardedFormContent
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FormEntryDetailsBinding {
        return FormEntryDetailsBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        binding.date.typeface = Fonts.light()
        // fields must be assigned here, before load() is called on the next line, because load
        // dereferences it with !!.
        fields = FormBuilder.extractElementFromJson(Formatter.mergeJson(forwardedFormContent.schema, forwardedFormContent.formData))
        adapter = ForwardedFormDetailsAdapter(forwardedFormContent, load())
        adapter?.setFragment(this@ForwardedFormFragment)
        binding.collection.adapter = adapter
        changeElevationDuringScroll(binding.collection)
        activity?.invalidateOptionsMenu()
        setTitle(R.string.form_entry_details)
    }


    private fun load(): List<BaseFormElement<*>> {
        val senderId = forwardedFormContent.senderId
        // Without a sender id, the whole sender row is hidden and no avatar, name or date is set.
        if (senderId != null) {
            binding.formEntrySenderInfoLL.visible()
            val userVM = ActorSDKMessenger.users().get(senderId)
            binding.owner.setTextColor(ActorStyle.getPrimaryColor(requireContext()))
            binding.owner.text = userVM.completeName.get()
            binding.avatar.init(Screen.dp(40f), 18f)
            binding.avatar.bind(userVM)
            binding.avatar.setOnClickListener { ActorSDKLauncher.startProfileActivity(context, senderId) }
            binding.date.typeface = Fonts.light()

            val date = forwardedFormContent.date
            if (date != null){
                binding.date.text = ActorSDKMessenger.messenger().formatter.formatDateFull(date)
            }else{
                // Clears the date text when the content has no date.
                binding.date.text = ""
            }

        } else {
            binding.formEntrySenderInfoLL.gone()
        }

        // Builds a new list, so fields keeps every element while the adapter gets only the shown
        // ones.
        val list_t = java.util.ArrayList<BaseFormElement<*>>()
        for (element in fields!!) {
            // Admin-only fields are hidden unless they are read-only for others
            if (element.forAdmin() && !element.readOnlyForNonAdmins()) {
                // For example, an element with forAdmin true and readOnlyForNonAdmins false is
                // dropped, while one with both true is kept.
                continue
            }
            list_t.add(element)
        }
        return list_t
    }
}
