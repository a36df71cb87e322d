/*
 * A data class of three optional fields, t, v and va, all null by default.
 */
package im.actor.core.modules.form.entity

data class ElementDisplayConditionItem(var t: String? = null, var v: String? = null, var va: ArrayList<String>? = null)
