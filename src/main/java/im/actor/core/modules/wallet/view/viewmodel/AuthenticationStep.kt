/*
 * Lists the stages of an authentication flow, from description and payment through identity data
 * and media capture to its end states.
 */
package im.actor.core.modules.wallet.view.viewmodel

enum class AuthenticationStep {
    STEP_ONE_DESCRIPTION,
    STEP_TWO_PAYMENT,
    STEP_THREE_NATIONAL_CODE_BIRTHDAY,
    STEP_FOUR_SERIAL_NATIONAL_CARD,
    STEP_FIVE_TAKE_PHOTO,
    STEP_SIX_CAPTURE_VIDEO,
    STEP_FINISH_AUTHENTICATION,
    STEP_IN_PROGRESS_AUTHENTICATION,
    STEP_FAILED_AUTHENTICATION
}
