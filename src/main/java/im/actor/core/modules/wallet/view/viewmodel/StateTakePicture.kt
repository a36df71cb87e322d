/*
 * Two states of the picture step, toggled by ThirdStepTakePictureViewModel.
 */
package im.actor.core.modules.wallet.view.viewmodel

enum class StateTakePicture { TAKE_PICTURE, EDIT_PICTURE }
