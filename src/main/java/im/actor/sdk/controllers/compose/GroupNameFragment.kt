/*
 * Runs the first step of creating a group: the user enters a name, may pick an avatar and, for
 * network groups, may pick an organ, and then a create request is sent. The group type comes in
 * through the fragment arguments and is read in onCreate. It labels the title, the hint and the
 * name field. The avatar picker's result stores a file path that showFragment later sends. Both
 * the keyboard's Next action and the Next menu item call next(), which trims the name and passes
 * it to showFragment. showFragment reads extras from the host activity's intent to choose the
 * organ id and any values to copy, then calls createGroup.
 */
package im.actor.sdk.controllers.compose

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import im.actor.core.api.ApiCopyGroup
import im.actor.core.api.ApiMapValue
import im.actor.core.entity.Group
import im.actor.core.entity.GroupType
import im.actor.core.network.RpcException
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.group.GroupTypeFragment
import im.actor.sdk.databinding.FragmentCreateGroupNameBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.view.emoji.keyboard.KeyboardStatusListener
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard
import im.actor.sdk.view.emoji.keyboard.emoji.smiles.SmilesTextWatcher

class GroupNameFragment : BaseViewBindingFragment<FragmentCreateGroupNameBinding>() {
    companion object {
        /**
         * Stores the type as its int value under "type", which onCreate turns back into a
         * GroupType; requireArguments there throws if the fragment was not given arguments.
         */
        fun create(type: GroupType): GroupNameFragment {
            val res = GroupNameFragment()
            val args = Bundle()
            args.putInt("type", type.value)
            res.arguments = args
            return res
        }
    }

    /**
     * Set in onCreate and read by init and showFragment; it is internal so
     * GroupTypeSpinnerListener can replace it.
     */
    internal lateinit var type: GroupType

    private lateinit var emojiKeyboard: EmojiKeyboard

    /**
     * Local path of the chosen avatar image, or null when none is set; it is sent with the create
     * request.
     */
    private var avatarPath: String? = null

    init {
        setRootFragment(true)
        setHomeAsUp(true)
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. The picker answers with an int "result" extra: 0 clears the
     * avatar and restores the camera icon, and 1 carries an "image" path. A missing extra counts
     * as 1.
     */
    private val pickAvatarActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            when (result!!.data!!.getIntExtra("result", 1)) {
                // avatar removed
                0 -> {
                    avatarPath = null
                    binding.createGroupAvatarAV.unbind()
                    binding.createGroupPickAvatarIB.setIconResource(R.drawable.ic_camera_avatar)
                    binding.createGroupPickAvatarIB.setBackgroundColor(
                        ActorStyle.getBackgroundVariantColor(
                            context
                        )
                    )
                }

                // avatar picked
                1 -> {
                    val image = result.data!!.getStringExtra("image")
                    // The picked image is kept only if it passes the messenger's file size check;
                    // otherwise the previous avatar stays and a size error is shown.
                    if (ActorSDKMessenger.messenger().checkFileSizeLimit(image)) {
                        avatarPath = image
                        // Icon 0 and colour 0 remove the camera icon and make the button
                        // background transparent before the picked image is bound.
                        binding.createGroupPickAvatarIB.setIconResource(0)
                        binding.createGroupPickAvatarIB.setBackgroundColor(0)
                        binding.createGroupAvatarAV.bindRaw(avatarPath)
                    } else {
                        toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
                    }
                }
            }
        }
    }

    /*-------------------- Lifecycle --------------------*/
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // create() always puts "type"; without it getInt would return 0.
        type = GroupType.fromValue(requireArguments().getInt("type"))
        setTitle(getString(R.string.create_group_title, LayoutUtil.formatGroupType(requireContext(), type)))
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentCreateGroupNameBinding {
        return FragmentCreateGroupNameBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        // Only the IME Next action advances; returning false for other actions leaves them to the
        // default handling.
        binding.createGroupTitleTIET.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                next()
                true
            } else false
        }

        // The emoji keyboard types into the title field, and its listener swaps the toggle icon so
        // the button shows a keyboard icon while the emoji panel is open.
        emojiKeyboard = EmojiKeyboard(requireActivity(), binding.createGroupTitleTIET, false)
        emojiKeyboard.setKeyboardStatusListener(object : KeyboardStatusListener {
            override fun onDismiss() {
                binding.createGroupEmojiIV.setImageResource(R.drawable.ic_emoji)
            }

            override fun onShow() {
                binding.createGroupEmojiIV.setImageResource(R.drawable.ic_keyboard)
            }
        })

        binding.createGroupTitleTIET.addTextChangedListener(
            SmilesTextWatcher(
                binding.createGroupTitleTIET.paint.fontMetricsInt, null
            )
        )

        binding.createGroupEmojiIV.setOnClickListener { emojiKeyboard.toggle() }
        binding.createGroupAvatarAV.init(Screen.dp(96f), 24f)
        binding.createGroupAvatarAV.hierarchy.setPlaceholderImage(R.drawable.circle_grey_with_night_support)
        // No image URI is set at start, so the grey placeholder shows until an avatar is picked.
        binding.createGroupAvatarAV.setImageURI(null as String?)
        binding.createGroupPickAvatarIB.setOnClickListener {
            // Passes whether an avatar is currently set, so the picker is opened knowing there is
            // one to remove.
            pickAvatarActivityLauncher.launch(
                Intents.pickAvatar(
                    avatarPath != null,
                    activity
                )
            )
        }
        binding.createGroupHintTV.text = getString(
            R.string.create_group_hint,
            LayoutUtil.formatGroupType(requireContext(), type)
        )
        binding.createGroupTitleTIL.hint =
            getString(
                R.string.create_group_name_hint,
                LayoutUtil.formatGroupType(requireContext(), type)
            )
        // Network groups can be tied to an organ. The spinner lists ORGAN groups with a null first
        // entry, so the default choice is no organ and showFragment's cast gives null. With no
        // organ groups the selector stays hidden.
        if (type == GroupType.NETWORK) {
            val groups =
                ActorSDKMessenger.groups().engine.getValuesWithGroupType(GroupType.ORGAN.value)
            if (groups.size > 0) {
                groups.add(0, null)
                val adapter = OrganSelectorAdapter(requireContext(), groups)
                binding.createGroupOrganSelectorSP.adapter = adapter
                binding.createGroupOrganContainerLL.visibility = View.VISIBLE
            }
            binding.createGroupNetworkOrganHintTV.visibility = View.VISIBLE
        }
        // The type is fixed by the arguments, so the type selector is hidden.
        binding.createGroupTypeSelectorSP.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Focus and soft keyboard are shown on resume and hidden on pause, so the keyboard does
        // not stay open after leaving.
        binding.createGroupTitleTIET.requestFocus()
        KeyboardHelper.setImeVisibility(binding.createGroupTitleTIET, true)
    }

    override fun onPause() {
        super.onPause()
        KeyboardHelper.setImeVisibility(binding.createGroupTitleTIET, false)
    }

    /*-------------------- Menu --------------------*/
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /*-------------------- Next --------------------*/
    private fun next() {
        val s = binding.createGroupTitleTIET.text.toString()
        // Trims every char up to and including space, control chars too; for example "  Team \n"
        // becomes "Team". A name that is empty after trimming does nothing and shows no message.
        val groupName = s.trim { it <= ' ' }
        if (groupName.isNotEmpty()) {
            showFragment(groupName, type)
        }
    }

    private fun showFragment(title: String, groupType: GroupType) {
        // An organ id in the activity's "group_id" extra wins over the spinner. Otherwise only
        // network groups use the selected spinner item, and an item that is not a Group, such as
        // the leading null, gives no organ.
        val organId: Int? = if (requireActivity().intent.hasExtra("group_id")) {
            requireActivity().intent.getIntExtra("group_id", 0)
        } else {
            if (type == GroupType.NETWORK)
                (binding.createGroupOrganSelectorSP.selectedItem as? Group)?.groupId
            else
                null
        }

        val apiMapValue: ApiMapValue?
        val apiCopyGroup: ApiCopyGroup?

        // settings may be taken over from an existing group
        if (requireActivity().intent.hasExtra("FORM_CLONE_SOURCE_ID")) {
            val id = requireActivity().intent.getIntExtra("FORM_CLONE_SOURCE_ID", 0)
            if (id != 0) {
                val group =
                    ActorSDKMessenger.groups().getOrNull(id.toLong())
                if (group != null) {
                    apiMapValue = group.ext.get()
                    apiCopyGroup = null
                } else {
                    apiMapValue = null
                    apiCopyGroup = null
                }
            } else {
                apiMapValue = null
                apiCopyGroup = null
            }
        } else if (requireActivity().intent.hasExtra("ext_peer")) {
            val intent = requireActivity().intent
            val copyGroupId = intent.getIntExtra("ext_peer", -1)

            apiMapValue = ActorSDKMessenger.groups().get(copyGroupId).ext.get()
            val fields = ArrayList<String>()
            fields.add("admin_list")
            if (intent.getBooleanExtra("ext_tag", false)) {
                fields.add("admin_tag")
            }
            if (intent.getBooleanExtra("ext_task", false)) {
                fields.add("task")
            }
            apiCopyGroup = ApiCopyGroup(copyGroupId, fields)
        } else {
            apiMapValue = null
            apiCopyGroup = null
        }
        // No members are passed, only an empty int array, along with the avatar path and organ id
        // chosen above.
        execute(
            ActorSDKMessenger.messenger().createGroup(
                title, avatarPath, intArrayOf(), groupType.apiGroupType,
                organId, apiMapValue, apiCopyGroup
            )
                .then {
                    // The cast requires the host activity to be a CreateGroupActivity. The create
                    // result is passed to GroupTypeFragment.create with true.
                    AnalyticsEvents.Subsystems.createSubsystem(groupType)
                    (activity as CreateGroupActivity).showFragment(
                        GroupTypeFragment.create(
                            it,
                            true
                        ), false
                    )
                }
                .failure {
                    it.printStackTrace()
                    // Tags are compared ignoring case. FORBIDDEN and GROUP_HAS_EXCEEDED get their
                    // own messages and return early, and every other failure falls through to the
                    // generic error.
                    if (it is RpcException) {
                        if (it.tag.equals("FORBIDDEN", true)) {
                            toast(R.string.create_net_organ_admin_error)
                            return@failure
                        } else if (it.tag.equals("GROUP_HAS_EXCEEDED", true)) {
                            toast(R.string.create_group_exceeded_error)
                            return@failure
                        }
                    }
                    toast(R.string.error)
                })
    }
}
