package im.actor.core.modules.exam.controller

/**
 * Told by the question editor once the exam's questions are saved.
 */
interface ExamEvents {
    fun onBuild()
}
