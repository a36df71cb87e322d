/*
 * Comparison operators for display conditions, each holding its symbol or keyword.
 */
package im.actor.core.modules.form.entity.displaycondition

enum class Operator(val operator: String) {
    BIGGER(">"),
    SMALLER("<"),
    EQUAL("="),
    REGEX("regex"),
    ANY("any");
}
