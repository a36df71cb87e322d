/*
 * Publishes the device's current connection kind (Wi-Fi, mobile, none or unknown) as LiveData
 * while it has active observers. On activation it listens to app visibility through an
 * ActorBinder, reads the state once and registers a ConnectivityManager callback. Deactivation
 * undoes both, so activation and deactivation must stay paired. Every path, including network
 * callbacks and visibility changes, ends in updateConnection, which re-reads the active network
 * and posts the result.
 */
package im.actor.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData

import im.actor.core.network.NetworkState
import im.actor.sdk.controllers.ActorBinder
import im.actor.sdk.util.ActorSDKMessenger

class ConnectionLiveData(val context: Context) :
    LiveData<NetworkState>() {

    private var connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Both registration paths in onActive and the single unregister in onInactive use this same
     * instance.
     */
    private val connectivityManagerCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Re-reads state instead of inspecting the given network, so the posted value
                // reflects whatever the system reports as active.
                updateConnection()
            }

            override fun onLost(network: Network) {
                // With the default network callback a lost network is reported as NO_CONNECTION.
                // Older devices re-read state, since another network may still be up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    postValue(NetworkState.NO_CONNECTION)
                } else {
                    updateConnection()
                }
            }
        }

    private val binder = ActorBinder()

    override fun onActive() {

        super.onActive()

        // When the app's visibility model reports true, the state is re-read, so a change made
        // while the app was hidden is posted on return; unbindAll in onInactive drops this
        // binding.
        binder.bind(
            ActorSDKMessenger.messenger().getModuleContext().getConductor()
                .globalStateVM.isAppVisible, false
        ) { value, valueModel ->

            if (value) {
                updateConnection()
            }

        }

        // New observers get a value before any callback fires.
        updateConnection()

        // From API N the default-network callback follows whichever network the system uses. Below
        // that, a request limited to cellular, Wi-Fi and VPN transports is registered instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback)
        } else {
            lollipopNetworkAvailableRequest()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun lollipopNetworkAvailableRequest() {
        // Reached only below API N; the request matches networks having any of the three added
        // transports.
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        connectivityManager.registerNetworkCallback(builder.build(), connectivityManagerCallback)
    }

    override fun onInactive() {
        super.onInactive()
        binder.unbindAll()
        connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
    }

    fun updateConnection(isForceCheck: Boolean = false) {

        // From API M the active network's capabilities decide the state. Wi-Fi is checked before
        // cellular, VPN counts as WI_FI, and UNKNOWN is never produced on this path.
        val newState: NetworkState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            // A failure while reading capabilities is treated like missing capabilities, so it
            // yields NO_CONNECTION.
            val networkCapabilities = try {
                connectivityManager.getNetworkCapabilities(network)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
            when {
                network == null -> NetworkState.NO_CONNECTION
                networkCapabilities == null -> NetworkState.NO_CONNECTION
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WI_FI
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.MOBILE
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkState.WI_FI
                else -> NetworkState.NO_CONNECTION
            }
        } else {
            // Before API M, a connected or connecting network of any type other than Wi-Fi or
            // mobile yields UNKNOWN.
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
            if (isConnected) {
                when (activeNetwork?.type ?: -1) {
                    ConnectivityManager.TYPE_WIFI -> NetworkState.WI_FI
                    ConnectivityManager.TYPE_MOBILE -> NetworkState.MOBILE
                    else -> NetworkState.UNKNOWN
                }
            } else {
                NetworkState.NO_CONNECTION
            }
        }
        // The force flag is written onto the state object before posting. postValue hands the
        // value to the main thread, so network callbacks may call this from their own thread.
        newState.isForce = isForceCheck
        postValue(newState)
    }
}
