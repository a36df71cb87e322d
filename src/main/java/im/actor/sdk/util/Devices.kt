package im.actor.sdk.util

import android.content.Context
import android.telephony.TelephonyManager
import im.actor.runtime.android.AndroidContext
import java.util.Locale

object Devices {

    /**
     * The upper-case region code of the SIM, else of the mobile network, else of the device's
     * locale, for example "IR".
     */
    fun getDeviceCountry(): String {
        val telephony = AndroidContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = telephony?.simCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: telephony?.networkCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.ROOT)
    }
}
