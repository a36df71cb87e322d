package im.actor.core.modules.project.view.entity

/**
 * One item of a task's checklist; a task keeps its list as the JSON of these.
 */
class ChecklistVM(var title: String, var checked: Boolean = false)
