/*
 * Pairs a discount kind with its numeric value.
 */
package im.actor.core.modules.shop.entity

data class Discount(
        val type: DiscountType,
        val value: Long
)
