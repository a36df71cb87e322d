/*
 * Shows a bottom sheet where the user picks a calendar type, turns calendar sync on or off and,
 * when the device's default time zone has the same ID as the Tehran zone from TimeZones, sets
 * whether daylight saving applies. onViewCreated fills the controls from the stored calendar type,
 * the messenger's sync flag and the "device_info_dst" preference. onResume checks calendar
 * permission again each time the sheet resumes, for example after the disclosure screen, and
 * enables or dims the sync row to match. Done runs next(), which saves only the values that differ
 * from what is stored, while Cancel dismisses without saving.
 */
package im.actor.sdk.controllers.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FragmentSettingsCalendarBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.visible
import im.actor.sdk.util.gone
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.persian.datepicker.internal.TimeZones
import im.actor.sdk.view.FullBottomSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone

class CalendarSettingsFragment : FullBottomSheetFragment<FragmentSettingsCalendarBinding>() {


    /**
     * Holds the radio group's choice until Done is pressed and starts from the app-wide setting,
     * so dismissing never changes the stored type.
     */
    private var calendarType: CalendarType = ActorSDKApplication.getCalendarType()


    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentSettingsCalendarBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            calendarSettingTitleTV.typeface = Fonts.bold()
            calendarSettingSyncCalendarProblemTV.typeface = Fonts.bold()

            calendarSettingCancelBT.setOnClickListener { dismiss() }

            calendarSettingDoneBT.setOnClickListener { next() }


            // When the brand hides the choice, calendarType stays at its stored value and next()
            // sees no change.
            calendarSettingCalendarTypeContainerRG.visibility = if (Brand.canChooseCalendars())
                View.VISIBLE
            else
                View.GONE

            calendarSettingCalendarTypeContainerRG.check(
                if (calendarType == CalendarType.PERSIAN)
                    R.id.calendarSettingCalendarTypePersianRB
                else
                    R.id.calendarSettingCalendarTypeGregorianRB
            )

            // Any checked ID outside the two radio buttons throws, so a new button added to the
            // group also needs a branch here.
            calendarSettingCalendarTypeContainerRG.setOnCheckedChangeListener { _, i ->
                calendarType = when (i) {
                    R.id.calendarSettingCalendarTypePersianRB -> CalendarType.PERSIAN
                    R.id.calendarSettingCalendarTypeGregorianRB -> CalendarType.GREGORIAN
                    else -> {
                        throw RuntimeException("INVALID CALENDAR TYPE")
                    }
                }
            }

            // Tapping anywhere on the row toggles the checkbox, but onResume disables the row when
            // permission is missing.
            calendarSettingSyncCalendarContainerCL.setOnClickListener {
                calendarSettingSyncCalendarCB.toggle()
            }

            calendarSettingSyncCalendarCB.isChecked =
                ActorSDKMessenger.messenger().isCalendarSyncEnabled

            calendarSettingSyncCalendarProblemTV.setOnClickListener {
                val permission = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                // Passes the same read/write pair for each of the launcher's permission arguments.
                // Returning from that activity triggers onResume, which re-evaluates the row.
                startActivity(PermissionDisclosureActivity.launch(requireContext(), permission, permission, permission))
            }


            val timeZone = TimeZone.getDefault()

            // TODO is there better way to identify current location is Iran?
            if (timeZone.id == TimeZones.ASIA_TEHRAN.timeZone.id) {
                calendarSettingDayLightTimeCB.visible()
                // If nothing is stored yet, the checkbox shows whether daylight time is in effect
                // today in the current default zone.
                calendarSettingDayLightTimeCB.isChecked = ActorSDKMessenger.messenger().preferences.getBool("device_info_dst", timeZone.inDaylightTime(Date()))
            } else
                calendarSettingDayLightTimeCB.gone()


        }
    }

    override fun onResume() {
        super.onResume()

        binding.apply {
            // Checks both read and write permission, and sync is usable only when both are
            // granted.
            val hasPermission = hasCalendarPermission()

            calendarSettingSyncCalendarContainerCL.apply {
                isEnabled = hasPermission
                alpha = if (hasPermission)
                    1.0f
                else
                    0.5f
            }
            calendarSettingSyncCalendarProblemTV.visibility =
                if (!hasPermission)
                    View.VISIBLE
                else
                    View.GONE

            // The box keeps its checked state when disabled, so a previously enabled sync stays
            // selected even without permission.
            calendarSettingSyncCalendarCB.isEnabled = hasPermission

        }

    }

    private fun next() {
        // Sync changes are written on the IO dispatcher. The nested Main launch below starts only
        // after that block, so sync is handled before the calendar type, the zone and dismiss.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Skips the write and the workspace callbacks when the box still matches the stored
            // flag, so pressing Done twice does not enable or disable sync twice.
            if (binding.calendarSettingSyncCalendarCB.isChecked != ActorSDKMessenger.messenger().isCalendarSyncEnabled) {


                ActorSDKMessenger.messenger().isCalendarSyncEnabled =
                    binding.calendarSettingSyncCalendarCB.isChecked

                if (binding.calendarSettingSyncCalendarCB.isChecked)
                    ActorSDKMessenger.messenger().workspaceModule.onSyncEnabled()
                else
                    ActorSDKMessenger.messenger().workspaceModule.onSyncDisabled()

            }

            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

                // Writes the type only when it differs from the stored one.
                if (calendarType != ActorSDKApplication.getCalendarType())
                    ActorSDKApplication.setCalendarType(requireContext(), calendarType)

                // The stored preference falls back to today's daylight state of the current
                // default zone, so the zone is replaced only when the checkbox is shown and differs
                // from that value.
                if (binding.calendarSettingDayLightTimeCB.visibility == View.VISIBLE && binding.calendarSettingDayLightTimeCB.isChecked != ActorSDKMessenger.messenger().preferences.getBool(
                        "device_info_dst",
                        TimeZone.getDefault().inDaylightTime(Date())
                    )
                ) {
                    // Builds the new zone from the Tehran zone's raw offset and ID, so only its
                    // daylight rule changes.
                    val timeZone = TimeZones.ASIA_TEHRAN.timeZone

                    if (binding.calendarSettingDayLightTimeCB.isChecked) {
                        // Uses SimpleTimeZone's month/day/day-of-week/time arguments for a yearly
                        // start in March and end in September. The final argument, 60 * 60 * 1000,
                        // is a one-hour saving in milliseconds. The new default applies to the
                        // whole process.
                        TimeZone.setDefault(SimpleTimeZone(timeZone.rawOffset, timeZone.id, Calendar.MARCH, 3, -Calendar.TUESDAY, 0, Calendar.SEPTEMBER, 4, Calendar.FRIDAY, 0, 60 * 60 * 1000))
                        // Stores the choice so later openings and comparisons read it instead of
                        // the zone's current daylight state.
                        ActorSDKMessenger.messenger().preferences.putBool("device_info_dst", true)
                    } else {
                        // Replaces the default with a zone of the same offset and ID built from
                        // zeroed rule arguments, and stores false to match.
                        TimeZone.setDefault(SimpleTimeZone(timeZone.rawOffset, timeZone.id, 0, 0, 0, 0, 0, 0, 0, 0))
                        ActorSDKMessenger.messenger().preferences.putBool("device_info_dst", false)
                    }
                }

                // Dismisses only after all saves have been issued.
                dismiss()

            }

        }

    }

    private fun hasCalendarPermission() = ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.WRITE_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED
                &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
}
