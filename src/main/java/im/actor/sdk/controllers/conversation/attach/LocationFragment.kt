/*
 * Drives a MapView through the fragment's lifecycle and keeps at most one picked point. A map tap
 * replaces the marker and notifies the sheet. processSelection hands the point to the sheet, while
 * clearSelection and onHide drop it and clear the map.
 */
package im.actor.sdk.controllers.conversation.attach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import im.actor.sdk.databinding.AttachLocationFragmentBinding

/**
 * Attach tab (shown only with a Google Maps key) that picks a place with a tap on the map; the
 * sheet then offers to send it.
 */
class LocationFragment : SelectItemFragment<AttachLocationFragmentBinding>() {

    private var map: GoogleMap? = null
    /**
     * Only the latest tap is kept, so selectedSize is 0 or 1.
     */
    private var picked: LatLng? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): AttachLocationFragmentBinding {
        return AttachLocationFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.mapView.onCreate(null)
        binding.mapView.getMapAsync { googleMap ->
            map = googleMap
            googleMap.setOnMapClickListener { latLng ->
                picked = latLng
                // Clears the old marker first, so only the newest point is marked.
                googleMap.clear()
                googleMap.addMarker(MarkerOptions().position(latLng))
                // Notifies the sheet of the pick.
                attachFragment.notifyLocationPicked()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        binding.mapView.onPause()
        super.onPause()
    }

    /**
     * The map view is destroyed before map is dropped, so unpick afterwards clears nothing.
     */
    override fun onDestroyView() {
        binding.mapView.onDestroy()
        map = null
        super.onDestroyView()
    }

    override val selectedSize: Int
        get() = if (picked != null) 1 else 0

    override fun processSelection() {
        // Passes longitude before latitude, with both extra arguments null. Nothing happens if no
        // point is picked.
        picked?.let { attachFragment.onLocationPicked(it.longitude, it.latitude, null, null) }
    }

    override fun clearSelection() {
        unpick()
        attachFragment.notifyLocationUnpicked()
    }

    /**
     * Only acts on a pick: it drops it and reports a size of 0. Unlike clearSelection, it does not
     * call notifyLocationUnpicked.
     */
    override fun onHide() {
        if (picked != null) {
            unpick()
            attachFragment.notifySelectSize(0)
        }
    }

    private fun unpick() {
        picked = null
        map?.clear()
    }
}
