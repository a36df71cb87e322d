/*
 * Runs a multi-step wallet identity check. It tracks the current step and whether the next button
 * is enabled, and it collects the user's inputs. nextStep posts a wrapped value into the matching
 * per-step LiveData only when that step's inputs are present, and the UI observes these to go on.
 * One InputDataUploadFile instance gathers the upload url, headers, order id, image URI and video
 * URI. That same instance is later handed out by the step-six event. The upload details come from
 * goToFifthStep with parameters or from setUploadRequestStuff.
 */
package im.actor.core.modules.wallet.view.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.actor.core.modules.wallet.util.Event
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class WalletAuthenticationViewModel : ViewModel() {

    companion object {
        const val FAILED_AUTHENTICATION = 3
        const val FINISH_AUTHENTICATION = 1
        const val IN_PROGRESS_AUTHENTICATION = 2
        const val PARAM_KEY = "param_key"
        /**
         * 5_242_880 is 5 × 1024 × 1024 and is compared against File.length() in bytes, so photos
         * up to that size skip compression.
         */
        const val PhotoLimitLength = 5_242_880
        const val VideoLimitLength = 26_214_400
    }

    /**
     * Step five's nextStep check reads this field, not the imageUri, so it is set even when
     * compression yields no URI.
     */
    private var _capturedPhotoFile: File? = null
    private var _currentVideoFile: File? = null

    // Common
    private val _currentStep =
        MutableLiveData<AuthenticationStep>()
    /**
     * Starts false from init and is switched by each goTo and input setter.
     */
    private val _isEnableNextStepButton =
        MutableLiveData<Boolean>()

    // Steps 3 and 4
    private val _nationalCode =
        MutableLiveData<String>()
    private val _serialNationalCard =
        MutableLiveData<String>()
    private val _birthDay =
        MutableLiveData<String>()

    // Process Steps
    private val _canProcessSecondStep =
        MutableLiveData<Event<Boolean>>()
    private val _canProcessThirdStep =
        MutableLiveData<Event<String>>()
    private val _canProcessFourthStep =
        MutableLiveData<Event<Boolean>>()
    private val _canProcessFifthStep =
        MutableLiveData<Event<Boolean>>()
    private val _canProcessSixthStep =
        MutableLiveData<Event<InputDataUploadFile>>()
    private val _inputUploadFile =
        MutableLiveData<InputDataUploadFile>()

    /**
     * Creating the upload object here keeps the ?.-guarded setters below from silently doing
     * nothing on a null value.
     */
    init {
        _inputUploadFile.value =
            InputDataUploadFile()
        _isEnableNextStepButton.value = false
    }

    // S:::Interracting
    fun getCapturedPhotoPath(): String? = _capturedPhotoFile?.path


    /**
     * Before any goTo call the step is null and falls into else, so nothing is posted.
     */
    fun nextStep() {
        when (_currentStep.value) {
            AuthenticationStep.STEP_ONE_DESCRIPTION -> {
                goToSecondStep()
            }
            AuthenticationStep.STEP_TWO_PAYMENT -> {
                _canProcessSecondStep.value = Event.dataEvent(true)
            }

            AuthenticationStep.STEP_THREE_NATIONAL_CODE_BIRTHDAY -> {
                // Only presence is checked here, since the length rules are enforced through the
                // button state. The event carries the birthday string.
                if (_nationalCode.value != null) {
                    if (_birthDay.value != null) {
                        _canProcessThirdStep.value = Event.dataEvent(_birthDay.value)
                    }
                }
            }

            AuthenticationStep.STEP_FOUR_SERIAL_NATIONAL_CARD -> {
                if (_serialNationalCard.value != null) {
                    _canProcessFourthStep.value = Event.dataEvent(true)
                }
            }

            AuthenticationStep.STEP_FIVE_TAKE_PHOTO -> {
                if (_capturedPhotoFile != null) {
                    _canProcessFifthStep.value = Event.dataEvent(true)
                }
            }

            AuthenticationStep.STEP_SIX_CAPTURE_VIDEO -> {
                // Both URIs are required, and the event hands out the same mutable instance the
                // setters keep updating.
                if (_inputUploadFile.value?.imageUri != null) {
                    if (_inputUploadFile.value?.videoUri != null) {
                        _canProcessSixthStep.value = Event.dataEvent(_inputUploadFile.value)
                    }
                }
            }

            else -> {}
        }
    }
    // E:::Interracting


    // S:::GoToStep
    fun goToFirstStep() {
        // Steps one and two enable the button at once, while steps three to six start disabled
        // until their inputs validate.
        setCurrentStep(AuthenticationStep.STEP_ONE_DESCRIPTION)
        setIsEnableNextButton(true)
    }


    fun goToSecondStep() {
        setCurrentStep(AuthenticationStep.STEP_TWO_PAYMENT)
        setIsEnableNextButton(true)
    }

    fun goToThirdStep() {
        setCurrentStep(AuthenticationStep.STEP_THREE_NATIONAL_CODE_BIRTHDAY)
        setIsEnableNextButton(false)
    }

    fun goToFourthStep() {
        setCurrentStep(AuthenticationStep.STEP_FOUR_SERIAL_NATIONAL_CARD)
        setIsEnableNextButton(false)
    }

    fun goToFifthStep(url: String, headers: Map<String, String>, orderId: String) {
        setCurrentStep(AuthenticationStep.STEP_FIVE_TAKE_PHOTO)
        setIsEnableNextButton(false)
        // Replaces the shared object with a new one instead of mutating it, unlike
        // setUploadRequestStuff and the parameterless overload.
        _inputUploadFile.value = InputDataUploadFile(
            url,
            headers,
            orderId
        )
    }

    /**
     * Keeps whatever upload object is already stored.
     */
    fun goToFifthStep() {
        setCurrentStep(AuthenticationStep.STEP_FIVE_TAKE_PHOTO)
        setIsEnableNextButton(false)
    }



    fun goToSixthStep() {
        setCurrentStep(AuthenticationStep.STEP_SIX_CAPTURE_VIDEO)
        setIsEnableNextButton(false)
    }

    /**
     * The finish, error and in-progress steps leave the button state as it was.
     */
    fun goToFinishStep() {
        setCurrentStep(AuthenticationStep.STEP_FINISH_AUTHENTICATION)
    }

    fun goToErrorStep() {
        setCurrentStep(AuthenticationStep.STEP_FAILED_AUTHENTICATION)
    }

    fun goToInProgressStep() {
        setCurrentStep(AuthenticationStep.STEP_IN_PROGRESS_AUTHENTICATION)
    }
    // E:::GoToStep


    // S:::SetValue
    private fun setCurrentStep(value: AuthenticationStep) { _currentStep.value = value }

    /**
     * For example, a file of 4_000_000 bytes is used as is. One of 6_000_000 bytes is recompressed
     * in place, and if compression fails imageUri becomes null. The button then follows whether
     * any URI resulted, and null input clears the URI.
     */
    fun setCapturedPhotoFile(value: File?) {
        _capturedPhotoFile = value
        value?.let {
            // Check if file length is small enough
            if (it.length() <= PhotoLimitLength) {
                // It's ok, try upload file as is.
                _inputUploadFile.value?.imageUri = Uri.fromFile(it).toString()
            } else {
                // File is too large, try to compress it...
                _inputUploadFile.value?.imageUri =
                    compressImageFile(value)?.let { file -> Uri.fromFile(file).toString() }
            }
        } ?: run { _inputUploadFile.value?.imageUri = null }
        setIsEnableNextButton(_inputUploadFile.value?.imageUri != null)
    }

    /**
     * Does not touch the button, because stopVideo does that afterwards.
     */
    fun setCurrentVideoFile(value: File?) {
        _currentVideoFile = value
        value?.let { _inputUploadFile.value?.videoUri = Uri.fromFile(it).toString() }
            ?: run { _inputUploadFile.value?.videoUri = null }
    }

    fun setUploadRequestStuff(
        orderId: String,
        url: String,
        headers: Map<String, String>
    ) {
        // Mutates the existing instance in place, so an event already holding it sees the new
        // values.
        _inputUploadFile.value?.orderId = orderId
        _inputUploadFile.value?.url = url
        _inputUploadFile.value?.headers = headers
    }

    private fun setIsEnableNextButton(value: Boolean) { _isEnableNextStepButton.value = value }

    fun stopVideo() {
        // Enables the button only if a video URI has been recorded.
        setIsEnableNextButton(_inputUploadFile.value?.videoUri != null)
    }
    // E:::SetValue


    // S:::SetInputValues
    fun setNationalCode(value: String) {
        // The button is only re-evaluated once a birthday has been stored. It needs exactly ten
        // characters here and a non-empty birthday, so "0123456789" with any birthday enables it.
        _nationalCode.value = value
        _birthDay.value?.let {
            setIsEnableNextButton(it.isNotEmpty() && value.length == 10)
        }
    }

    /**
     * Mirrors setNationalCode, checking the stored code against the new birthday.
     */
    fun setBirthDay(value: String) {
        _birthDay.value = value
        _nationalCode.value?.let {
            setIsEnableNextButton(it.length == 10 && value.isNotEmpty())
        }
    }

    fun setSerialNationalCard(value: String) {
        _serialNationalCard.value = value
        // Exactly ten characters enable the button, and any other length disables it.
        setIsEnableNextButton(value.length == 10)
    }
    // E:::SetInputValues


    // S:::GetValue
    fun getCurrentStep(): MutableLiveData<AuthenticationStep> = _currentStep

    fun isEnableNextStepButton(): MutableLiveData<Boolean> = _isEnableNextStepButton

    fun getCurrentVideoFile(): File? = _currentVideoFile

    fun getCanProcessSecondStep(): MutableLiveData<Event<Boolean>> = _canProcessSecondStep
    fun getCanProcessThirdStep(): MutableLiveData<Event<String>> = _canProcessThirdStep
    fun getCanProcessFourthStep(): MutableLiveData<Event<Boolean>> = _canProcessFourthStep
    fun getCanProcessFifthStep(): MutableLiveData<Event<Boolean>> = _canProcessFifthStep
    fun getCanProcessSixthStep(): MutableLiveData<Event<InputDataUploadFile>> = _canProcessSixthStep
    // E:::GetValue

    private fun compressImageFile(file: File): File? {
        var fileImage: File? = file
        try {
            val decodeBoundsOptions = BitmapFactory.Options()
            decodeBoundsOptions.inJustDecodeBounds = true
            decodeBoundsOptions.inSampleSize = 6
            // This first pass only fills outWidth and outHeight, without allocating pixels.
            var inputStream: FileInputStream? =
                FileInputStream(file)
            BitmapFactory.decodeStream(inputStream, null, decodeBoundsOptions) //Just bound
            inputStream!!.close()

            // Double the sample size while both halved sides stay at least 75 pixels
            var sampleSize = 1
            // With 4000×3000 the size doubles 1→2→4→8→16→32. At 32 the halved width 4000/32/2 = 62
            // falls under 75 and stops the loop, so the image decodes at about 125×93.
            while (decodeBoundsOptions.outWidth / sampleSize / 2 >= 75 &&
                decodeBoundsOptions.outHeight / sampleSize / 2 >= 75
            ) {
                sampleSize *= 2
            }

            val decodeImageOptions = BitmapFactory.Options()
            decodeImageOptions.inSampleSize = sampleSize

            inputStream = FileInputStream(file)
            val bitmap =
                BitmapFactory.decodeStream(inputStream, null, decodeImageOptions) // Now Decode
            inputStream.close()
            // A bitmap that cannot be decoded yields null, which leads the caller to clear
            // imageUri.
            if (bitmap == null) return null

            // The original file is overwritten: FileOutputStream truncates it and receives the
            // JPEG. This is safe only because both input streams are closed before this point.
            file.createNewFile()

            FileOutputStream(file).use { outputStream ->
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    outputStream
                )
            }
        } catch (e: java.lang.Exception) {
            // Any failure reading or writing ends in null, the same as an undecodable image.
            fileImage = null
        }

        // On success this is the input file itself, now holding the recompressed content.
        return fileImage
    }
}
