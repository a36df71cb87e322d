/*
 * Shows a spinner of the brand's available languages and, when continue is pressed, saves the
 * choice and moves on to sign-in. The language in use is captured in onCreate so that the choice
 * can be compared with it later. The view binding exists only between onCreateView and
 * onDestroyView, and initView fills the view once it has been created. Spinner positions line up
 * with the brand's language list, so the selected position indexes that list directly.
 */
package im.actor.sdk.controllers.auth

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentSelectLanguageBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.visible
import im.actor.sdk.util.brand.Brand

class SelectLanguageFragment : BaseAuthFragment() {
    private var _binding: FragmentSelectLanguageBinding? = null
    private lateinit var currentLanguage: LayoutUtil.Lang
    /**
     * Throws if it is read outside the view's lifetime, when _binding is null.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        currentLanguage = LayoutUtil.getLanguage()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSelectLanguageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun initView() {
        val list = Brand.getAvailableLanguages()
        // This when is an exhaustive expression over the four Lang values, so any new value needs
        // a label here and a code pair in doSelectLanguage.
        val array = list.map {
            when (it) {
                LayoutUtil.Lang.FA -> getString(R.string.farsi)
                LayoutUtil.Lang.AR -> getString(R.string.arabic)
                LayoutUtil.Lang.HY -> getString(R.string.armenian)
                LayoutUtil.Lang.EN -> getString(R.string.english)
            }
        }

        binding.selectLanguagesChooserSP.adapter =
                ArrayAdapter(
                        requireContext(),
                        androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                        array
                )
        binding.selectLanguagesContinueBTN.setOnClickListener {
            // Spinner position N shows the label mapped from list[N], so indexing list with the
            // selected position recovers the chosen Lang.
            doSelectLanguage(list[binding.selectLanguagesChooserSP.selectedItemPosition])
        }

        // Official builds show the app logo over the balloon background, aligned to the top. Other
        // builds hide the logo and centre the intro image with padding.
        if (Brand.isOfficial) {
            binding.selectLanguageFragmentBackgroundLogoIM.setImageResource(R.drawable.ic_auth_ballon)
            binding.selectLanguageFragmentAppLogoIM.visible()
            binding.selectLanguageLogoParentLL.gravity = Gravity.TOP
        } else {
            binding.selectLanguageFragmentBackgroundLogoIM.setImageResource(R.drawable.intro)
            binding.selectLanguageFragmentAppLogoIM.gone()
            binding.selectLanguageLogoParentLL.gravity = Gravity.CENTER
            binding.selectLanguageLogoParentLL.setPadding(48, 48, 48, 48)
        }

    }

    private fun doSelectLanguage(selectedLanguage: LayoutUtil.Lang) {
        // Maps each Lang to a language and country code pair; for example, FA gives fa and IR.
        val (lang, country) = when (selectedLanguage) {
            LayoutUtil.Lang.EN -> "en" to "US"
            LayoutUtil.Lang.FA -> "fa" to "IR"
            LayoutUtil.Lang.HY -> "hy" to "AM"
            LayoutUtil.Lang.AR -> "ar" to "IQ"
        } //todo hardcoded

        // The pair is saved under lang and country in the private locale preferences before either
        // branch runs.
        requireActivity().getSharedPreferences("locale", Context.MODE_PRIVATE)
                .edit()
                .putString("lang", lang)
                .putString("country", country)
                .apply()

        // setLocale runs only when the choice differs from the language captured in onCreate.
        if (currentLanguage == selectedLanguage) {
            startSignIn()
        } else {
            ActorSDKApplication.setLocale(activity, lang, country, false)
            startSignIn()
        }
    }

}
