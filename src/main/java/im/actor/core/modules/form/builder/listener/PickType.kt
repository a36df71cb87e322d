package im.actor.core.modules.form.builder.listener

/**
 * What an element asks its editor to pick for it (see PickListener).
 */
enum class PickType {
    TABLE, LOCATION, CURRENT_LOCATION, FILE, CAMERA, CAMERA_VIDEO, GALLERY, GALLERY_VIDEO, COUNTRY, BARCODE, CASCADE, USER, DATE
}
