package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding

class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>() {
    private var insideTable = false
    private var isUpdate = false
    private lateinit var model: FormElement
    private var pageTag: String? = null
    private lateinit var cascadeViewModel: CascadeViewModel
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        cascadeViewModel = ViewModelProvider(this).get(CascadeViewModel::class.java)
        val tag: String? = requireActivity().intent?.getStringExtra("PARAM_1")
        // type is null only when the activity has no intent; a missing extra yields 0.
        val type: Int? = requireActivity().intent?.getIntExtra("PARAM_2", 0)
        insideTable = requireActivity().intent?.getBooleanExtra("PARAM_3", false)!!
        pageTag = requireActivity().intent?.getStringExtra("PARAM_4") ?: null
        // An empty page tag is stored as null, so later code sees either null or a non-empty tag.
        if (pageTag.isNullOrEmpty()) {
            pageTag = null
        }
        // A non-blank tag means editing an existing element, looked up in the table list or the
        // top-level list according to insideTable.
        if (!tag.isNullOrBlank()) {
            isUpdate = true
            model = if (insideTable) {
                module.tempTableItemList.getItem(tag)
            } else {
                module.tempItemList.getItem(tag)
            }
        } else if (type != null) {
            isUpdate = false
            val element = FormElement()
            element.type = type
            if (insideTable) {
                // The new tag comes from the list the element will join, so it is unique there.
                element.tag = module.tempTableItemList.uniqueTag()
            } else {
                element.tag = module.tempItemList.uniqueTag()
            }

            // Only types 14 and 17 start with gallery selection enabled.
            element.canChooseFromGallery = type == 14 || type == 17
            model = element
        } else {
            finishActivity()
        }
        title = Formatter.getElementNameByType(context, model.type)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FormBuilderEditFieldFragBinding {
        return FormBuilderEditFieldFragBinding.inflate(inflater, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(model)
    }


}
