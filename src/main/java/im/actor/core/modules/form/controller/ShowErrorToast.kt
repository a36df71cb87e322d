/*
 * Shows the generic error string as a toast.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.R

internal fun EntryPagesEditorFragment.showErrorToast() = toast(R.string.error)
