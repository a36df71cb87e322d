/*
 * A bound service whose binder is an AbstractAccountAuthenticator created on each bind. The
 * authenticator keeps no state of its own, and each of its seven overrides throws
 * UnsupportedOperationException instead of returning a Bundle or a label.
 */
package im.actor.sdk.core

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

/**
 * The authenticator of the account type that AndroidPhoneBookSynchronizer keeps the contacts
 * under in the device's address book. The app adds that account itself at the sign-in, so the
 * system's requests are refused as unsupported.
 */
class ContactsAuthenticatorService : Service() {

    /**
     * Each bind builds a new anonymous authenticator with this service as its context and returns
     * its iBinder, the interface the account manager calls into.
     */
    override fun onBind(intent: Intent?): IBinder = object : AbstractAccountAuthenticator(this) {
        override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle =
            throw UnsupportedOperationException()

        // Because this throws, an account add requested through this authenticator never produces
        // an account.
        override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                                requiredFeatures: Array<out String>?, options: Bundle?): Bundle =
            throw UnsupportedOperationException()

        override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle =
            throw UnsupportedOperationException()

        override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                  options: Bundle?): Bundle = throw UnsupportedOperationException()

        // The label lookup throws as well, so this authenticator never supplies a token label.
        override fun getAuthTokenLabel(authTokenType: String?): String = throw UnsupportedOperationException()

        override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                       options: Bundle?): Bundle = throw UnsupportedOperationException()

        override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
            throw UnsupportedOperationException()
    }.iBinder
}
