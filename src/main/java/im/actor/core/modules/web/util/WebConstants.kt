/*
 * Adds two string constants for web URL attributes and the secret key to EntityConstants.
 */
package im.actor.core.modules.web.util

import im.actor.core.modules.common.util.EntityConstants

class WebConstants : EntityConstants() {
    companion object {
        const val META_URL_ATTRIBUTES = "meta-url-attributes"
        const val META_SECRET_KEY = "temp-seckey"
    }
}
