/*
 * Enumerates the ways an error can be shown to the user.
 */
package im.actor.core.modules.wallet.util

enum class TypeError { DIALOG, TOAST, SNACKBAR }
