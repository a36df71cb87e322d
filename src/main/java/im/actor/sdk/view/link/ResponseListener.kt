package im.actor.sdk.view.link

/**
 * Hears the result of a RichPreview, on a background thread.
 */
interface ResponseListener {
    fun onData(metaData: LinkPreviewMetadata)
    fun onError(e: Exception)
}
