/*
 * Uploads the banner file at bannerPath as svg; bannerPath must not be null.
 */
package im.actor.core.modules.showcase.controller.settings

internal fun BannerItemEditFragment.uploadBannerSvg() {
    uploadPic(bannerPath!!, "svg")
}
