/*
 * A discount is either a fixed amount or a percentage.
 */
package im.actor.core.modules.shop.entity

enum class DiscountType {
    AMOUNT, PERCENT;
}
