/*
 * Tells day header rows apart from event rows in CalendarItem.
 */
package im.actor.core.modules.workspace.entity

enum class CalendarItemType {
    HEADER,
    ITEM;
}
