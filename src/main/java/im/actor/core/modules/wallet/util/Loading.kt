/*
 * Data class holding a single flag for whether loading is in progress.
 */
package im.actor.core.modules.wallet.util

data class Loading(val isLoading: Boolean)
