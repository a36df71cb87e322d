/*
 * Shows the same generic error toast as showErrorToast does.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.R

internal fun EntryPagesEditorFragment.showSubmitErrorToast() = toast(R.string.error)
