/*
 * Defines four project states, each tied to an integer code that parse turns back into a constant.
 */
package im.actor.core.modules.project.entity

enum class ProjectStatus(val value: Int) {
    NotStarted(0),
    InProgress(1),
    Completed(2),
    Canceled(3);

    companion object {
        fun parse(value: Int): ProjectStatus {
            // Unknown codes, such as 9, become NotStarted.
            return when(value){
                0 -> NotStarted
                1 -> InProgress
                2 -> Completed
                3 -> Canceled
                else -> NotStarted
            }
        }
    }
}
