/*
 * One attach menu entry: a title, an icon value, its SelectItemFragment and an id.
 */
package im.actor.sdk.controllers.conversation.attach

class AttachMenuModel (var title: String, var icon: Int, var fragment: SelectItemFragment<*> , var id: Long)
