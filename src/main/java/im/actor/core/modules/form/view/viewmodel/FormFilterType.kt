/*
 * Filter modes for FilterEntryEvent; ALL is that event's default.
 */
package im.actor.core.modules.form.view.viewmodel

enum class FormFilterType {
    ALL, NEW
}
