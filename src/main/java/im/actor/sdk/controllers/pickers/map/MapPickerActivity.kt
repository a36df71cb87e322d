/*
 * Lets the user type a latitude and a longitude and returns them to the caller. Coordinates passed
 * in the intent prefill the two fields. With current set, it asks for coarse location and, once
 * granted, fills the fields with the newest last known fix. Done parses both fields and finishes
 * only when both are numbers; otherwise it shows an error toast and stays open.
 */
package im.actor.sdk.controllers.pickers.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.ActivityMapPickerBinding

/**
 * Picks a location as typed coordinates (no map is drawn); with the "current" extra it starts at
 * the device's last known location. Returns RESULT_OK with the "latitude" and "longitude" extras.
 */
class MapPickerActivity : BaseActivity() {

    private lateinit var binding: ActivityMapPickerBinding

    /**
     * A refusal leaves the fields unchanged.
     */
    private val permission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) showLastLocation() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMapPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.picker_map_activity_title)
        // Only latitude is checked here, so a missing longitude extra is shown as 0.0.
        if (intent.hasExtra("latitude")) {
            binding.latitude.setText(intent.getDoubleExtra("latitude", 0.0).toString())
            binding.longitude.setText(intent.getDoubleExtra("longitude", 0.0).toString())
        }
        if (intent.getBooleanExtra("current", false)) {
            permission.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        binding.done.setOnClickListener {
            val latitude = binding.latitude.text.toString().toDoubleOrNull()
            val longitude = binding.longitude.text.toString().toDoubleOrNull()
            if (latitude == null || longitude == null) {
                toast(R.string.error)
                return@setOnClickListener
            }
            setResult(RESULT_OK, Intent().putExtra("latitude", latitude).putExtra("longitude", longitude))
            finish()
        }
    }

    /**
     * Only the permission callback calls this, and only after the permission was granted.
     */
    @SuppressLint("MissingPermission")
    private fun showLastLocation() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Takes the most recent fix across all enabled providers. If there is none, it returns and
        // the fields stay as they were.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        binding.latitude.setText(location.latitude.toString())
        binding.longitude.setText(location.longitude.toString())
    }
}
