/*
 * A postage price for a weight range; the upper weight can be null.
 */
package im.actor.core.modules.shop.entity

data class PostPriceService (
        var title : String,
        var from_weight : Int,
        var to_weight : Int? = null,
        var price : Long
)
