/*
 * Builds the settings list in code from categories of fields. Each category title is a row in the
 * primary colour, and each field is a plain row wired to its listener, all in a vertical list
 * inside a scroll view. The chat and about rows reopen SettingsActivity with a page extra, the
 * calendar settings show as a dialog fragment, and the other rows start their own activities.
 */
package im.actor.sdk.controllers.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.activity.LogViewActivity
import im.actor.sdk.controllers.activity.TermsAndPrivacyActivity
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen

/**
 * The root of the settings: each category under its title, and a row for each of its pages.
 */
class SettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val categories = arrayListOf(
            ActorSettingsCategory(getString(R.string.settings_chats))
                .addField(ActorSettingsField(getString(R.string.settings_chat_title)) { open(SettingsActivity.PAGE_CHAT) })
                .addField(ActorSettingsField(getString(R.string.settings_calendar_title)) {
                    // Shown through the child fragment manager with no tag, so each tap adds a new
                    // instance.
                    CalendarSettingsFragment().show(childFragmentManager, null)
                }),
            ActorSettingsCategory(getString(R.string.settings_account))
                .addField(ActorSettingsField(getString(R.string.security_delete_account_title)) {
                    startActivity(Intent(requireContext(), DeleteAccountActivity::class.java))
                }),
            ActorSettingsCategory(getString(R.string.settings_about))
                .addField(ActorSettingsField(getString(R.string.settings_about)) { open(SettingsActivity.PAGE_ABOUT) })
                .addField(ActorSettingsField(getString(R.string.terms_conditions)) { openTerms(true) })
                .addField(ActorSettingsField(getString(R.string.privacy)) { openTerms(false) })
        )
        // The developer category, with the log viewer, is added last and only for developers.
        if (GlobalUtils.isDeveloper()) {
            categories.add(ActorSettingsCategory(getString(R.string.settings_developer))
                .addField(ActorSettingsField(getString(R.string.settings_log)) {
                    startActivity(Intent(requireContext(), LogViewActivity::class.java))
                }))
        }
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        for (category in categories) {
            // Category titles get no click listener, so only field rows react to taps.
            list.addView(row(category.text).apply { setTextColor(ActorStyle.getPrimaryColor(context)) })
            for (field in category.fields) {
                list.addView(row(field.name).apply { setOnClickListener(field.onClickListener) })
            }
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    /**
     * Padding is 16dp at the sides and 14dp at the top and bottom, turned into pixels by
     * Screen.dp.
     */
    private fun row(text: String) = TextView(requireContext()).apply {
        this.text = text
        textSize = 16f
        setPadding(Screen.dp(16f), Screen.dp(14f), Screen.dp(16f), Screen.dp(14f))
    }

    private fun openTerms(isTerms: Boolean) {
        // The terms row passes true under "isTerms" and the privacy row passes false.
        startActivity(Intent(requireContext(), TermsAndPrivacyActivity::class.java).putExtra("isTerms", isTerms))
    }

    private fun open(page: String) {
        // Starts a new SettingsActivity on top of this one, whose onCreate reads the extra to
        // choose the chat or about page.
        startActivity(Intent(requireContext(), SettingsActivity::class.java).putExtra(SettingsActivity.EXTRA_PAGE, page))
    }
}
