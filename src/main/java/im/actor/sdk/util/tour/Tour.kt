package im.actor.sdk.util.tour

import android.app.Activity
import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.sdk.R

/**
 * First-visit hints: the hint of a key is shown once, the first time its screen asks for it.
 */
object Tour {

    private val HINTS = mapOf(
        "tour.form.settings" to R.string.tour_form_settings,
        "tour.survey.settings" to R.string.tour_survey_settings,
        "tour.meeting.settings" to R.string.tour_meeting_settings,
        "tour.project.settings" to R.string.tour_project_settings,
        "tour.finance.settings" to R.string.tour_finance_settings,
        "tour.root.work_space_tab" to R.string.tour_root_work_space_tab
    )

    /**
     * @param onClosed runs when the hint is closed, or at once when it isn't shown
     */
    fun show(activity: Activity, key: String, onClosed: Runnable?) {
        val shown = activity.getSharedPreferences("tour", Context.MODE_PRIVATE)
        val hint = HINTS[key]
        if (hint == null || shown.getBoolean(key, false) || activity.isFinishing) {
            onClosed?.run()
            return
        }
        shown.edit().putBoolean(key, true).apply()
        MaterialAlertDialogBuilder(activity)
            .setMessage(hint)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { onClosed?.run() }
            .show()
    }
}
