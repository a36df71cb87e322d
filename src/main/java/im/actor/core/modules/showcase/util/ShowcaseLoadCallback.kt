/*
 * Receives a load's progress, with a cancel hook, and its final outcome.
 */
package im.actor.core.modules.showcase.util

interface ShowcaseLoadCallback {

    fun onProgress(max: Int?, value: Int?, cancelFunction: (Unit) -> Unit)

    fun onComplete()

    fun onCancelled()

    fun onFailed()

}
