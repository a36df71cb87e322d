/*
 * Runs the wallet authentication flow in one activity, while a WalletAuthenticationViewModel owns
 * the current step. onCreate picks a starting step from the intent extras, or keeps the step the
 * view model already holds after recreation. An observer then turns each step change into one
 * highlighted dot and a fragment swap in R.id.content. The next-step text passes taps to the view
 * model, and a second LiveData drives that text's enabled state and colour. Both observers are
 * registered after the starting step is set, which works because LiveData delivers its latest
 * value to a newly active observer.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.wallet.util.WalletConstants.Companion.AuthDoneStatus
import im.actor.core.modules.wallet.view.viewmodel.AuthenticationStep
import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.databinding.ActivityWalletAuthenticationBinding
import im.actor.sdk.databinding.WalletAuthenticationActivityToolbarBinding

class WalletAuthenticationActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivityWalletAuthenticationBinding
    /**
     * Scoped to this activity through ViewModelProvider, so the same instance and its step survive
     * configuration changes; it is the only place the current step and the next-button state live.
     */
    private lateinit var viewModel: WalletAuthenticationViewModel
    /**
     * True only when onCreate gets a saved state bundle, meaning the activity is being recreated;
     * init uses it so it does not reset a step the view model already holds.
     */
    private var isRecreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRecreated = savedInstanceState != null

        binding = ActivityWalletAuthenticationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // init must run after setContentView because it writes straight into the views held by
        // binding.
        init()
    }

    private fun init() {

        //ViewModel
        viewModel = ViewModelProvider(this).get(WalletAuthenticationViewModel::class.java)

        // The intent decides the step only on a fresh start, or when the view model has no step
        // yet; otherwise the step observer redisplays the step already held.
        if (isRecreated && viewModel.getCurrentStep().value != null) {
            // A recreated activity keeps the step the view model already holds.
        }
        else if (intent.extras != null) {

            // PARAM_1 must hold the name of an AuthDoneStatus constant; without PARAM_1 the flow
            // starts at the first step.
            if (intent.extras!!.containsKey("PARAM_1")) {

                // The default applies only when PARAM_1 is present but maps to null, because
                // containsKey was checked above; valueOf then throws for any string that is not a
                // constant name.
                val paramValue = intent.extras!!.getString("PARAM_1", "ACQUIRER_STATUS_REGISTER")

                when(AuthDoneStatus.valueOf(paramValue) ){

                    AuthDoneStatus.ACQUIRER_STATUS_REGISTER -> {
                        // The goTo calls only change the view model's step; no fragment is loaded
                        // until the observer subscribed later in init receives that step.
                        viewModel.goToThirdStep()
                    }

                    AuthDoneStatus.ACQUIRER_STATUS_PERSONAL_INFO -> {
                        viewModel.goToFourthStep()
                    }

                    // Resuming at this status needs the national code in PARAM_2, the birthday in
                    // PARAM_3 and a String map in PARAM_4, all handed to the view model before the
                    // fifth step.
                    AuthDoneStatus.ACQUIRER_STATUS_REGISTER_SERIAL_CARD -> {

                        val nationalCode = intent.extras!!.getString("PARAM_2")
                        val birthDay = intent.extras!!.getString("PARAM_3")
                        val map = intent.extras!!.getSerializable("PARAM_4") as HashMap<String, String>

                        // A null or blank national code closes the activity instead of showing any
                        // step.
                        if (nationalCode.isNullOrBlank() || nationalCode.isNullOrEmpty()){
                            finish()
                        }
                        else{

                            // Likewise a null or blank birthday or an empty map ends the activity,
                            // so the view model only receives data that passed both checks.
                            if (birthDay.isNullOrBlank() || birthDay.isNullOrEmpty() || map.isEmpty()){
                                finish()
                            }
                            else{
                                // The upload data is stored before the step changes, so it is
                                // already in the view model when the fifth step is shown.
                                viewModel.setUploadRequestStuff(nationalCode, birthDay, map)
                                viewModel.goToFifthStep()
                            }
                        }
                    }

                    // Statuses from the upload stage onward skip the numbered steps and go
                    // straight to a result step.
                    AuthDoneStatus.ACQUIRER_STATUS_UPLOAD_SELF_VIDEO -> {
                        viewModel.goToInProgressStep()
                    }

                    AuthDoneStatus.ACQUIRER_STATUS_ACCEPT -> {
                        viewModel.goToFinishStep()
                    }

                    AuthDoneStatus.ACQUIRER_STATUS_REJECT -> {
                        viewModel.goToErrorStep()
                    }
                }
            }
            else{
                viewModel.goToFirstStep()
            }
        }
        else{
            // With no extras at all the flow starts from the first step.
            viewModel.goToFirstStep()
        }

        //Toolbar
        val toolbar = WalletAuthenticationActivityToolbarBinding.inflate(layoutInflater)
        toolbar.walletToolbarTitle.text = getString(R.string.wallet_authentication)
        // The toolbar layout is inflated separately from the activity layout and handed to
        // setToolbar.
        setToolbar(toolbar.root)

        //dots
        binding.dot1.text = Html.fromHtml("&#8226;")
        // Each of the six dots is the same HTML character reference parsed into text at 35sp;
        // after this only their colours change, in setCurrentBlueDot.
        binding.dot1.setTextSize(TypedValue.COMPLEX_UNIT_SP,35F)

        binding.dot2.text = Html.fromHtml("&#8226;")
        binding.dot2.setTextSize(TypedValue.COMPLEX_UNIT_SP,35F)

        binding.dot3.text = Html.fromHtml("&#8226;")
        binding.dot3.setTextSize(TypedValue.COMPLEX_UNIT_SP,35F)

        binding.dot4.text = Html.fromHtml("&#8226;")
        binding.dot4.setTextSize(TypedValue.COMPLEX_UNIT_SP,35F)

        binding.dot5.text = Html.fromHtml("&#8226;")
        binding.dot5.setTextSize(TypedValue.COMPLEX_UNIT_SP,35F)

        binding.dot6.text = Html.fromHtml("&#8226;")
        binding.dot6.setTextSize(TypedValue.COMPLEX_UNIT_SP,35F)

        //Observers
        subscribeObserverCurrentStep()

        //next step text
        binding.txtNext.setOnClickListener {
            // The click only asks the view model to advance; the screen changes when the new step
            // arrives through the step observer.
            nextStep()
        }

        subscribeObserverEnableNextButton()
    }

    private fun subscribeObserverEnableNextButton(){
        viewModel.isEnableNextStepButton().observe(this , Observer { isEnable ->
            isEnable?.let {
                // Null values are ignored and leave the button as it was; enabled uses the style's
                // primary colour and disabled uses grey 600.
                binding.txtNext.isEnabled = it

                if (it)
                    binding.txtNext.setTextColor(ActorStyle.getPrimaryColor(this))
                else
                    binding.txtNext.setTextColor( ContextCompat.getColor(this, R.color.md_grey_600))
            }
        })
    }

    private fun nextStep(){
        viewModel.nextStep()
    }

    private fun subscribeObserverCurrentStep(){
        // Every emitted step, including the value redelivered after recreation, reloads the
        // matching fragment.
        viewModel.getCurrentStep().observe(this, Observer {

            it?.let {
                setCurrentBlueDot(it)
            }
        })
    }

    /**
     * Maps each step to one highlighted dot and one fragment: step N colours dotN with the primary
     * colour and the other five light grey. For example, STEP_FOUR_SERIAL_NATIONAL_CARD lights
     * dot4 and loads FourthStepEnterSerialFragment. The three result steps hide cardBottom and
     * leave the dot colours unchanged.
     */
    private fun setCurrentBlueDot(step: AuthenticationStep){

        when(step){

            AuthenticationStep.STEP_ONE_DESCRIPTION -> {

                // All six numbered steps show cardBottom again, which matters when the step
                // returns from a result step that hid it.
                binding.cardBottom.visibility = View.VISIBLE

                binding.dot1.setTextColor(ActorStyle.getPrimaryColor(this))
                binding.dot2.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot3.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot4.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot5.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot6.setTextColor(ActorStyle.getLightGreyColor(this))

                loadFirstStepDescriptionFragment()
            }

            AuthenticationStep.STEP_TWO_PAYMENT -> {

                binding.cardBottom.visibility = View.VISIBLE

                binding.dot1.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot2.setTextColor(ActorStyle.getPrimaryColor(this))
                binding.dot3.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot4.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot5.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot6.setTextColor(ActorStyle.getLightGreyColor(this))

                loadSecondStepPaymentFragment()
            }

            AuthenticationStep.STEP_THREE_NATIONAL_CODE_BIRTHDAY -> {

                binding.cardBottom.visibility = View.VISIBLE

                binding.dot1.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot2.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot3.setTextColor(ActorStyle.getPrimaryColor(this))
                binding.dot4.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot5.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot6.setTextColor(ActorStyle.getLightGreyColor(this))

                loadThirdStepEnterNationalCodeAndBirthdayFragment()
            }

            AuthenticationStep.STEP_FOUR_SERIAL_NATIONAL_CARD ->{

                binding.cardBottom.visibility = View.VISIBLE

                binding.dot1.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot2.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot3.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot4.setTextColor(ActorStyle.getPrimaryColor(this))
                binding.dot5.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot6.setTextColor(ActorStyle.getLightGreyColor(this))

                loadFourthStepEnterSerialFragment()
            }

            AuthenticationStep.STEP_FIVE_TAKE_PHOTO ->{

                binding.cardBottom.visibility = View.VISIBLE

                binding.dot1.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot2.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot3.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot4.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot5.setTextColor(ActorStyle.getPrimaryColor(this))
                binding.dot6.setTextColor(ActorStyle.getLightGreyColor(this))

                loadFifthStepTakePictureFragment()
            }

            AuthenticationStep.STEP_SIX_CAPTURE_VIDEO -> {

                binding.cardBottom.visibility = View.VISIBLE

                binding.dot1.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot2.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot3.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot4.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot5.setTextColor(ActorStyle.getLightGreyColor(this))
                binding.dot6.setTextColor(ActorStyle.getPrimaryColor(this))

                loadSixthStepCaptureVideoFragment()
            }

            AuthenticationStep.STEP_FINISH_AUTHENTICATION -> {

                // Result steps hide the bottom card entirely, so the next-step text is not shown
                // with them.
                binding.cardBottom.visibility = View.GONE

                loadShowResultFinishAuthentication()
            }

            AuthenticationStep.STEP_IN_PROGRESS_AUTHENTICATION ->{
                binding.cardBottom.visibility = View.GONE

                loadShowResultInProgressAuthentication()
            }

            AuthenticationStep.STEP_FAILED_AUTHENTICATION -> {
                binding.cardBottom.visibility = View.GONE

                loadShowResultFailedAuthentication()
            }
        }
    }

    /**
     * Each loader replaces whatever fragment is in R.id.content with a new instance and adds
     * nothing to the back stack, so a revisited step starts with fresh fragment state.
     */
    private fun loadFirstStepDescriptionFragment(){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, FirstStepDescriptionFragment())
            .commit()
    }

    private fun loadSecondStepPaymentFragment(){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, SecondStepPaymentFragment())
            .commit()
    }

    private fun loadThirdStepEnterNationalCodeAndBirthdayFragment(){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, ThirdStepEnterNationalCodeBirthdayFragment())
            .commit()
    }

    private fun loadFourthStepEnterSerialFragment(){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, FourthStepEnterSerialFragment())
            .commit()
    }

    private fun loadFifthStepTakePictureFragment(){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, FifthStepTakePictureFragment())
            .commit()
    }

    private fun loadSixthStepCaptureVideoFragment(){
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, SixthStepCaptureVideoFragment())
            .commit()
    }

    /**
     * The three result loaders share ShowResultWalletAuthenticationFragment and differ only in
     * param_key: 1 for finished, 2 for in progress, 3 for failed.
     */
    private fun loadShowResultFinishAuthentication(){

        val bundle = Bundle()
        bundle.putInt("param_key", 1)

        val fragment = ShowResultWalletAuthenticationFragment()
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment )
            .commit()
    }

    /**
     * param_key 2 selects the in-progress result, the one shown when the intent status is
     * ACQUIRER_STATUS_UPLOAD_SELF_VIDEO.
     */
    private fun loadShowResultInProgressAuthentication(){

        val bundle = Bundle()
        bundle.putInt("param_key", 2)

        val fragment = ShowResultWalletAuthenticationFragment()
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment )
            .commit()
    }

    /**
     * param_key 3 selects the failed result; like the other two, it hides cardBottom before
     * loading.
     */
    private fun loadShowResultFailedAuthentication(){

        val bundle = Bundle()
        bundle.putInt("param_key", 3)

        val fragment = ShowResultWalletAuthenticationFragment()
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment )
            .commit()
    }

}
