/*
 * Six mutable display flags for division levels; only country and province default to true.
 */
package im.actor.core.modules.form.entity

class DivisionDisplayModel(
    var country: Boolean = true,
    var province: Boolean = true,
    var township: Boolean = false,
    var city: Boolean = false,
    var district: Boolean = false,
    var village: Boolean = false
)
