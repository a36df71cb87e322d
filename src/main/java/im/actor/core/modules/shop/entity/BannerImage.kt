/*
 * Holds a shop banner image id with its sort key.
 */
package im.actor.core.modules.shop.entity

import im.actor.core.util.JavaUtil

data class BannerImage(
        var image_id: Long,
        var sort_key : Long = JavaUtil.getSortKey(0L)
)
