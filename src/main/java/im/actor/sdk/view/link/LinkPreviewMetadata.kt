package im.actor.sdk.view.link

/**
 * What a web page tells about itself for a preview.
 */
class LinkPreviewMetadata(val url: String?, val title: String?, val description: String?)
