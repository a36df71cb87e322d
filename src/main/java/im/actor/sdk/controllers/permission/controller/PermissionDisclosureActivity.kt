/*
 * Explains why permissions are needed, asks the system for the missing ones, and offers static
 * checks that open this screen. onCreate reads the permissions, disclosures and required extras,
 * and finishes at once when nothing is missing. Otherwise it shows one paragraph per distinct
 * disclosure text. Continue requests only the missing permissions; both the request callback and
 * Cancel end in finishWithResult. That method reads the grants afresh from the system, so the
 * result reflects the real state rather than the user's last answer.
 */
package im.actor.sdk.controllers.permission.controller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import im.actor.sdk.R
import im.actor.sdk.databinding.ActivityPermissionDisclosureBinding

/**
 * Tells the user what the app needs the permissions for before the system asks for them. It
 * finishes with the granted ones in the "GRANTED_PERMISSIONS" extra, with RESULT_OK unless one of
 * the required permissions was refused.
 */
class PermissionDisclosureActivity : AppCompatActivity() {

    /**
     * Holds every permission the caller listed. The result reports which of these are granted, not
     * only the ones requested on this screen.
     */
    private lateinit var permissions: Array<String>
    /**
     * Null means nothing is required, so finishWithResult then always answers RESULT_OK.
     */
    private var required: Array<String>? = null

    /**
     * Registered as a field so that it exists before the activity starts, as the activity result
     * API requires. The callback ignores the returned map and checks the grants again.
     */
    private val request = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
        required = intent.getStringArrayExtra(EXTRA_REQUIRED)
        // When this list is empty the screen is never inflated and the caller gets its result
        // straight away.
        val missing = permissions.filter { !isGranted(this, it) }
        if (missing.isEmpty()) {
            finishWithResult()
            return
        }
        val binding = ActivityPermissionDisclosureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Permissions with no entry in DISCLOSURES are dropped. distinct keeps a single paragraph
        // where two permissions share one text, such as read and write storage.
        binding.permissionDisclosureMessageTV.text = (intent.getStringArrayExtra(EXTRA_DISCLOSURES) ?: emptyArray())
            .mapNotNull { DISCLOSURES[it] }.distinct().joinToString("\n\n") { getString(it) }
        binding.permissionDisclosureContinueBT.setOnClickListener { request.launch(missing.toTypedArray()) }
        binding.permissionDisclosureCancelBT.setOnClickListener { finishWithResult() }
    }

    private fun finishWithResult() {
        val granted = permissions.filter { isGranted(this, it) }.toTypedArray()
        // Every required permission must appear in the granted array. An empty required array
        // counts as complete.
        val complete = required?.all { it in granted } ?: true
        setResult(if (complete) RESULT_OK else RESULT_CANCELED, Intent().putExtra("GRANTED_PERMISSIONS", granted))
        finish()
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val EXTRA_DISCLOSURES = "disclosures"
        private const val EXTRA_REQUIRED = "required"

        /**
         * Several permissions map to the same string, which is why the disclosure text is made
         * distinct before it is joined.
         */
        private val DISCLOSURES = mapOf(
            Manifest.permission.READ_EXTERNAL_STORAGE to R.string.permission_disclosure_storage,
            Manifest.permission.WRITE_EXTERNAL_STORAGE to R.string.permission_disclosure_storage,
            Manifest.permission.READ_MEDIA_IMAGES to R.string.permission_disclosure_media,
            Manifest.permission.READ_MEDIA_VIDEO to R.string.permission_disclosure_media,
            Manifest.permission.CAMERA to R.string.permission_disclosure_camera,
            Manifest.permission.RECORD_AUDIO to R.string.permission_disclosure_microphone,
            Manifest.permission.READ_CALENDAR to R.string.permission_disclosure_calendar,
            Manifest.permission.WRITE_CALENDAR to R.string.permission_disclosure_calendar,
            Manifest.permission.ACCESS_FINE_LOCATION to R.string.permission_disclosure_location,
            Manifest.permission.ACCESS_COARSE_LOCATION to R.string.permission_disclosure_location,
            Manifest.permission.POST_NOTIFICATIONS to R.string.permission_disclosure_notifications
        )

        /**
         * Storage access for files outside the app's folders; from Android 13 on the app needs none.
         */
        val READ_WRITE_PERMISSION: List<String> = when {
            // The branches are checked newest first, so a device on Android 13 never reaches the Q
            // branch.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> emptyList()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        /**
         * The camera, and storage for the shots it takes.
         */
        val CAMERA_PERMISSION: List<String> = listOf(Manifest.permission.CAMERA) + READ_WRITE_PERMISSION

        /**
         * The device's photos and videos.
         */
        val MEDIA_PERMISSIONS: List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        /**
         * @param permissions the permissions to ask for
         * @param disclosures the permissions whose use the screen explains
         * @param required the permissions without which the result is RESULT_CANCELED; null for none
         */
        fun launch(context: Context, permissions: Array<String>, disclosures: Array<String>, required: Array<String>?): Intent =
            Intent(context, PermissionDisclosureActivity::class.java)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_DISCLOSURES, disclosures)
                .putExtra(EXTRA_REQUIRED, required)

        /**
         * Whether the permissions are granted; with launch, the screen is opened for the missing ones.
         */
        fun hasReadWritePermission(context: Context?, launch: Boolean = false) = has(context, READ_WRITE_PERMISSION, launch)

        fun hasCameraPermission(context: Context?, launch: Boolean = false) = has(context, CAMERA_PERMISSION, launch)

        fun hasMediaPermission(context: Context?, launch: Boolean = false) = has(context, MEDIA_PERMISSIONS, launch)

        fun hasAudioPermission(context: Context?, launch: Boolean = false) =
            has(context, listOf(Manifest.permission.RECORD_AUDIO), launch)

        fun hasNotificationPermission(context: Context?, launch: Boolean = false) =
            has(context, listOf(Manifest.permission.POST_NOTIFICATIONS), launch)

        private fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /**
         * Returns whether every listed permission is granted at this moment. The screen it may
         * open is not waited for, so a caller passing launch gets false and has to check again
         * later. A null context gives false and opens nothing. The same list serves as both
         * permissions and disclosures, with nothing required.
         */
        private fun has(context: Context?, permissions: List<String>, launch: Boolean): Boolean {
            if (context == null) return false
            val granted = permissions.all { isGranted(context, it) }
            if (!granted && launch) {
                val array = permissions.toTypedArray()
                context.startActivity(launch(context, array, array, null).apply {
                    // Starting an activity from a context that is not an activity needs a new
                    // task.
                    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
            return granted
        }
    }
}
