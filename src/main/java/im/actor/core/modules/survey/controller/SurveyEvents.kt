package im.actor.core.modules.survey.controller

/**
 * What the host of the question designer hears: the questions were saved.
 */
interface SurveyEvents {
    fun onBuild()
}
