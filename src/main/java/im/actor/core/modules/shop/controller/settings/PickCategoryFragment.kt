/*
 * A bottom sheet that lets the user pick one category for a product, add a new category by title,
 * or open category settings. The peer comes from the "peerId" argument. The selected category id
 * comes first from saved state, then from the "selectedCatId" argument. Each categories emission
 * rebuilds the radio buttons from the non-pending categories and rewires the buttons with that
 * same list. Done hands the matching CategoryModel to the parent EditProductFragment through
 * bindCat and closes the sheet.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.entity.Category
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.core.modules.shop.util.ShopIntents
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopPickCatFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen
import im.actor.sdk.view.FullBottomSheetFragment

class PickCategoryFragment : FullBottomSheetFragment<ShopPickCatFragmentBinding>() {

    //bundle variables
    private lateinit var peer: Peer
    /**
     * randomId of the chosen category; null means nothing is chosen.
     */
    private var selectedCat: Long? = null


    private lateinit var viewModel: ShopViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws when the sheet has no arguments.
        peer = Peer.fromUniqueId(requireArguments().getLong("peerId"))

        // Saved state takes priority, so a choice made before recreation is not replaced by the
        // initial argument.
        selectedCat = if (savedInstanceState != null && savedInstanceState.containsKey("selectedCatId"))
            savedInstanceState.getLong("selectedCatId")
        else if (arguments != null && requireArguments().containsKey("selectedCatId"))
            requireArguments().getLong("selectedCatId")
        else null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when non-null; a missing key makes onCreate fall back to the argument or to
        // null.
        selectedCat?.let { outState.putLong("selectedCatId", it) }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShopPickCatFragmentBinding =
        ShopPickCatFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ShopViewModel::class.java)

        viewModel.getCategoriesLive(peer).observe(viewLifecycleOwner) { catList ->
            catList?.let { allCats ->

                val cats = allCats.filter { !it.pending }

                // The old listener captured the previous category list, and its index mapping
                // would not match the new buttons; clearing it also keeps the check() calls below
                // from firing it.
                binding.shopCatRG.setOnCheckedChangeListener(null)
                binding.shopCatRG.removeAllViews()
                for (cat in cats) {
                    val rb = RadioButton(context).apply {
                        text = cat.title
                        typeface = Fonts.light()
                    }

                    binding.shopCatRG.addView(
                        rb, RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = Screen.dp(16f)
                            bottomMargin = topMargin
                            marginStart = topMargin
                            marginEnd = topMargin
                        })

                    // Checked after addView, because a RadioGroup gives an id-less button its id
                    // when the button is added.
                    if (cat.randomId == selectedCat)
                        binding.shopCatRG.check(rb.id)
                }

                // Maps the checked button to a category by child index, which relies on the
                // buttons being added in the order of cats; e.g. checking the third button selects
                // cats[2].
                binding.shopCatRG.setOnCheckedChangeListener { group, checkedId ->
                    group.children.forEachIndexed { index, radioButton ->
                        if (radioButton.id == checkedId) {
                            selectedCat = cats[index].randomId
                        }
                    }
                }

                binding.shopTagCancelBT.setOnClickListener { dismiss() }
                binding.shopTagDoneBT.setOnClickListener { next(cats) }
                binding.shopCatAddBT.setOnClickListener { addCat() }
                binding.shopTagEditBT.setOnClickListener {
                    startActivity(ShopIntents.openSettingsCategories(requireActivity()))
                }
            }
        }
    }

    private fun next(catList: List<CategoryModel>) {
        // If the selected id is null or not among the offered categories, nothing is bound, but
        // the sheet still closes.
        val cat = catList.firstOrNull { it.randomId == selectedCat }

        // The cast throws if the sheet's parent is not an EditProductFragment.
        cat?.let { (parentFragment as EditProductFragment).bindCat(it) }

        dismiss()
    }

    private fun addCat() {
        val title = binding.shopCatNameET.text.toString().trim()
        if (title.isBlank()) {
            toastLong(R.string.entity_req_title)
            return
        }

        // The request is refused while the client is still connecting.
        if (GlobalUtils.isConnecting()) {
            toastLong(R.string.error_connection)
            return
        }

        // The field is cleared immediately; the new category shows up only through the categories
        // stream, which hides pending entries.
        ActorSDKMessenger.messenger().shopModule.addProductCategory(peer, Category(title))
        binding.shopCatNameET.setText("")
    }
}
