/*
 * Shows the help page for one kind of group. onCreate reads the kind from the arguments, and
 * loadData picks that kind's row in parallel resource arrays to fill the header icon, the title,
 * the description and the link key. onViewCreated then draws the header and one clickable row per
 * option, formatting each option's title and definition with the section's display title. Tapping
 * a row hands the formatted texts, the icon and the link to the HelpWebFragment in the activity's
 * bottom-sheet container, and for some kinds and rows it also logs an analytics event. The option
 * icon TypedArray is read by the view setup and by every click listener, so it stays open until
 * onDestroy.
 */
package im.actor.sdk.controllers.activity.help.controllers

import android.app.Activity
import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources

import im.actor.core.entity.GroupType
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.help.view.adapter.HelpOptionsView
import im.actor.sdk.databinding.FragmentHelpBinding
import im.actor.sdk.util.brand.Brand

class HelpFragment : BaseViewBindingFragment<FragmentHelpBinding>() {
    /**
     * Localized subsystem title taken from help_activity_subsystem_title_list; it is shown in the
     * header and substituted into every option title and definition.
     */
    private var sectionDisplayKey = ""
    /**
     * Short key that loadData sets together with the section index; it is substituted into each
     * option's link template.
     */
    private var sectionLinkKey = ""

    private var mainIconId :Int? = null
    private var subsystemDescription = ""
    /**
     * The title, definition, icon and link arrays are all read at the same index i for row i, so
     * the other three need an entry for every title index.
     */
    private var optionsTitleArray :Array<String>? = null
    private var optionsDefinitionArray :Array<String>? = null
    private var optionsIconArray :TypedArray? = null
    private var optionsLinkArray :Array<String>? = null
    /**
     * True only when the caller passed the creation marker; it reveals the start button.
     */
    private var showStart = false

    /**
     * loadData clears this for GROUP, CHANNEL and WORKGROUP; while it is false, no row click logs
     * the subsystem analytics event.
     */
    private var sendSubsystemAnalyticsEvent = true

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentHelpBinding {
        return FragmentHelpBinding.inflate(inflater, container, false)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        setTitle("")

        // Without the kind argument loadData never runs, so mainIconId and the option arrays stay
        // null and the non-null assertions in onViewCreated throw; callers must supply the kind.
        if ((arguments != null) && requireArguments().containsKey("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY")) {
            loadData(GroupType.fromValue(requireArguments().getInt("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY")))
            // 1001: help was opened right after creating the entity
            showStart = requireArguments().getInt("im.actor.sdk.controllers.activity.help.HELP_FROM_KEY", -1) == 1001
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            helpFragmentTitlePic.setImageDrawable(AppCompatResources.getDrawable(
                requireContext(),
                mainIconId!!
            ))
            helpFragmentTitle.text = sectionDisplayKey
            if (showStart) {
                startBtn.visibility = View.VISIBLE
                // Reports success to the launching activity and closes it.
                startBtn.setOnClickListener {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }

            helpFragmentSubsystemDescription.text = subsystemDescription

            // Resolves the theme's selectableItemBackground to a resource id, or 0 if the theme
            // lacks it, so each row gets the theme's touch feedback.
            val attrs = intArrayOf(androidx.appcompat.R.attr.selectableItemBackground)
            val ta = requireActivity().obtainStyledAttributes(attrs)
            val backgroundResource = ta.getResourceId(0, 0)

            for (i in optionsTitleArray!!.indices) {
                // Row index 3 appears only for the official brand, so the analytics case i == 3
                // can only fire there.
                if (!Brand.isOfficial() && i == 3) {
                    continue
                }
                val helpOptionsView = HelpOptionsView(requireContext())
                helpOptionsView.setBackgroundResource(backgroundResource)
                helpOptionsView.setText(
                    String.format(optionsTitleArray!![i], sectionDisplayKey),
                    String.format(optionsDefinitionArray!![i], sectionDisplayKey),
                    optionsIconArray!!.getResourceId(i, 0)
                )
                // The listener captures i, so each row opens its own option. If no HelpWebFragment
                // sits in the bottom-sheet container, nothing is shown, but the analytics event
                // may still be sent.
                helpOptionsView.setOnClickListener {
                    val helpBottomSheetFragment = findBottomSheet()
                    if (helpBottomSheetFragment != null) {
                        // The link template receives sectionLinkKey as both format arguments; for
                        // FINANCE, for example, both arguments are "ledger".
                        helpBottomSheetFragment.show(
                            String.format(optionsTitleArray!![i], sectionDisplayKey),
                            String.format(optionsDefinitionArray!![i], sectionDisplayKey),
                            optionsIconArray!!.getResourceId(i, 0),
                            String.format(
                                optionsLinkArray!![i],
                                sectionLinkKey,
                                sectionLinkKey
                            )
                        )
                    }
                    if ((arguments != null) && requireArguments().containsKey("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY"))
                        // Rows 1 to 3 are logged with the kind's enum name and the event label at
                        // the same index i in help_activity_options_item_firebase_event.
                        if (sendSubsystemAnalyticsEvent && (i == 1 || i == 2 || i == 3)) {
                            AnalyticsEvents.Help.helpOpenSubsystemItems(
                                GroupType.fromValue(requireArguments().getInt("im.actor.sdk.controllers.activity.help.HELP_KIND_KEY")).name,
                                helpOptionsView.resources.getStringArray(R.array.help_activity_options_item_firebase_event)[i]
                            )
                        }
                }

                binding.helpFragmentOptions.addView(helpOptionsView)
            }
            // Releases the styled-attributes array; backgroundResource was already copied out as
            // an int.
            ta.recycle()
        }
    }

    override fun onDestroy() {
        optionsIconArray?.recycle()
        // Nulling the field keeps a later onDestroy from recycling the same array twice.
        optionsIconArray = null
        super.onDestroy()
    }

    private fun loadData(groupType: GroupType){
        val sectionIndex: Int

        //get ids
        val mainIconIds = resources.obtainTypedArray(R.array.help_activity_subsystem_icon_list)
        val titleArray = resources.getStringArray(R.array.help_activity_subsystem_title_list)

        // Maps the kind to a row in the subsystem arrays and to a link key. For example, FINANCE
        // gives index 3 and "ledger" and keeps analytics on, while GROUP, CHANNEL and WORKGROUP
        // turn analytics off.
        when (groupType) {
            GroupType.GROUP -> {
                sectionIndex = 0
                sectionLinkKey = "group"
                sendSubsystemAnalyticsEvent = false
            }
            GroupType.CHANNEL -> {
                sectionIndex = 2
                sectionLinkKey = "channel"
                sendSubsystemAnalyticsEvent = false
            }
            GroupType.WORKGROUP -> {
                sectionIndex = 1
                sectionLinkKey = "workgroup"
                sendSubsystemAnalyticsEvent = false
            }
            GroupType.FINANCE -> {
                sectionIndex = 3
                sectionLinkKey = "ledger"
            }
            GroupType.PROJECT -> {
                sectionIndex = 4
                sectionLinkKey = "project"
            }
            GroupType.MEETING -> {
                sectionIndex = 5
                sectionLinkKey = "meetingbox"
            }
            GroupType.EXAM -> {
                sectionIndex = 6
                sectionLinkKey = "examchannel"
            }
            GroupType.SURVEY -> {
                sectionIndex = 7
                sectionLinkKey = "surveychannel"
            }
            GroupType.FORM -> {
                sectionIndex = 8
                sectionLinkKey = "form"
            }
            GroupType.NETWORK -> {
                sectionIndex = 9
                sectionLinkKey = "network"
            }
            GroupType.EDUCATION -> {
                sectionIndex = 10
                sectionLinkKey = "educationchannel"
            }
            GroupType.SHOP -> {
                sectionIndex = 11
                sectionLinkKey = "shoppingchannel"
            }
            GroupType.FORUM -> {
                sectionIndex = 12
                sectionLinkKey = "forum"
            }
            GroupType.WEBCHANNEL -> {
                sectionIndex = 13
                sectionLinkKey = "web"
            }
            else -> {
                // Other kinds fall back to the GROUP section, but unlike GROUP they leave
                // sendSubsystemAnalyticsEvent true.
                sectionIndex = 0
                sectionLinkKey = "group"
            }
        }

        //set subsystem section details
        sectionDisplayKey = titleArray[sectionIndex]
        mainIconId = mainIconIds.getResourceId(sectionIndex, 0)
        subsystemDescription = resources
            .getStringArray(R.array.help_activity_subsystem_description)[sectionIndex]
        // Only the header icon array is released here. optionsIconArray stays open until
        // onDestroy because onViewCreated and the row click listeners still read it.
        mainIconIds.recycle()


        //get ids
        optionsIconArray = resources.obtainTypedArray(R.array.help_activity_options_item_icon)

        // The option texts are the same for every kind; only the format argument sectionDisplayKey
        // makes them kind-specific.
        optionsTitleArray = resources.getStringArray(R.array.help_activity_options_item_title)
        optionsDefinitionArray = resources
            .getStringArray(R.array.help_activity_options_item_definition)
        optionsLinkArray = resources.getStringArray(R.array.help_activity_options_item_link)
    }


    fun onBackPressed(): Boolean {
        // Returns false when no bottom sheet is present, so the caller can handle back itself.
        return findBottomSheet()?.onBackPressed() ?: false
    }

    /**
     * Looks up the fragment in the activity's helpBottomSheetFL container; yields null when the
     * container is empty or the fragment has no activity.
     */
    private fun findBottomSheet(): HelpWebFragment? {
        return activity?.supportFragmentManager?.findFragmentById(
            R.id.helpBottomSheetFL) as HelpWebFragment?
    }
}
