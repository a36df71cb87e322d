/*
 * Edits a list of postal price rows, each holding a title, a weight range and a price in the given
 * currency, inside a FullBottomSheetFragment. The list arrives as JSON in the arguments or saved
 * state and is parsed in onCreate. onViewCreated hands it to an EditPostPriceServiceAdapter, and
 * from then on the adapter's list is the one saved, validated against and returned. One form
 * serves both adding and editing: editedPosition tells which, and the adapter's edit callback
 * fills the form and switches the add button to a check icon. A checkbox marks a row as
 * open-ended, with no upper weight, and is enabled only while no open-ended row exists; Done
 * passes the adapter's list to the parent fragment and closes.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.shop.entity.PostPriceService
import im.actor.core.modules.shop.view.adapter.EditPostPriceServiceAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopEditPostPriceFragmentBinding
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.setCustomError
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import java.math.BigDecimal

class EditPostPriceServiceFragment : FullBottomSheetFragment<ShopEditPostPriceFragmentBinding>() {
    /**
     * Null until setUpPostPriceServices runs in onViewCreated. checkAboveCheckBox and validate
     * cast it to a non-null type, so they must not run before that.
     */
    private var postPriceAdapter: EditPostPriceServiceAdapter? = null
    /**
     * Stays empty when there is no JSON or Gson fails to parse it; after setup, reads and writes
     * go through the adapter's list instead.
     */
    private var postPriceServices: ArrayList<PostPriceService> = arrayListOf()
    private var currency: String = ""
    /**
     * Index in the adapter's list of the row being edited, or -1 while the form adds a new row.
     * validate skips this index so an edited row never conflicts with its own old range.
     */
    private var editedPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown as the price unit and passed to the adapter; a missing argument yields an empty
        // string.
        currency = requireArguments().getString("currency", "")
        // Saved state wins over the arguments, so edits made before the fragment was recreated are
        // kept rather than reloaded from the initial JSON.
        val postPriceString =
            if (savedInstanceState != null && savedInstanceState.containsKey("postPriceServices")) savedInstanceState.getString(
                "postPriceServices"
            )
            else requireArguments().getString("postPriceServices")
        if (!postPriceString.isNullOrEmpty()) {
            try {
                val typeToken = object : TypeToken<ArrayList<PostPriceService>>() {}
                // On a parse error the exception is swallowed and the list stays empty.
                postPriceServices = Gson().fromJson(postPriceString, typeToken.type)
            } catch (e: Exception) {
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            postPriceAdapter?.let {
                // Nothing is saved before the adapter exists, so a later restore falls back to the
                // arguments' JSON.
                outState.putString("postPriceServices", Gson().toJson(it.list))
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShopEditPostPriceFragmentBinding {
        return ShopEditPostPriceFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.shopEditPostPriceDoneIV.setOnClickListener { next() }
        binding.shopEditPostPriceCancelIV.setOnClickListener { dismiss() }
        // Tapping a label opens the keyboard for its field; the range label targets the start
        // weight.
        binding.shopEditPostPriceWeightRangeTV.setOnClickListener {
            KeyboardHelper.setImeVisibility(
                binding.shopEditPostPriceFromDET,
                true
            )
        }
        binding.shopEditPostPriceFromTV.setOnClickListener {
            KeyboardHelper.setImeVisibility(
                binding.shopEditPostPriceFromDET,
                true
            )
        }
        binding.shopEditPostPriceToTV.setOnClickListener {
            KeyboardHelper.setImeVisibility(
                binding.shopEditPostPriceToDET,
                true
            )
        }
        binding.shopEditPostPriceTV.setOnClickListener {
            KeyboardHelper.setImeVisibility(
                binding.shopEditPostPriceDET,
                true
            )
        }
        binding.shopEditPostPriceAddIV.setOnClickListener { addOrUpdatePostService() }
        binding.shopEditPostPriceCancelEditIV.setOnClickListener {
            resetFields()
        }
        binding.shopEditPostPriceUnitTV.text = currency
        // Checking the open-ended box hides the whole upper-weight group, and unchecking shows it
        // again, including when resetFields unchecks it.
        binding.shopEditPostPriceAboveWeightCB.setOnCheckedChangeListener { buttonView, isChecked ->
            changeVisibilityOfToWeight(!isChecked)
        }
        // Order matters: checkAboveCheckBox reads the adapter, which exists only after this call.
        setUpPostPriceServices(postPriceServices)
        checkAboveCheckBox()
    }

    private fun changeVisibilityOfToWeight(isVisible: Boolean) {
        if (isVisible) {
            visible(binding.shopEditPostPriceToTV)
            visible(binding.shopEditPostPriceToDET)
            visible(binding.shopEditPostPriceToDividerV)
            visible(binding.shopEditPostPriceToUnitTV)
        } else {
            gone(binding.shopEditPostPriceToTV)
            gone(binding.shopEditPostPriceToDET)
            gone(binding.shopEditPostPriceToDividerV)
            gone(binding.shopEditPostPriceToUnitTV)
        }
    }

    private fun setUpPostPriceServices(postServices: ArrayList<PostPriceService>) {
        // The first callback receives a row and its index and loads that row into the form for
        // editing. The second ignores its arguments and only re-evaluates the open-ended checkbox
        // whenever the adapter invokes it.
        postPriceAdapter =
            EditPostPriceServiceAdapter(postServices, true, currency, { postPriceService, index ->
                ViewUtils.zoomInView(binding.shopEditPostPriceCancelEditIV, true)
                editedPosition = index
                binding.shopEditPostPriceTitleET.setText(postPriceService.title)
                binding.shopEditPostPriceFromDET.value =
                    BigDecimal.valueOf(postPriceService.from_weight.toLong())
                // An open-ended row shows 0 in the upper field. The box is force-enabled because
                // checkAboveCheckBox would otherwise keep it disabled, since it sees this very row
                // as the existing open-ended one.
                if (postPriceService.to_weight == null) {
                    binding.shopEditPostPriceToDET.value =
                        BigDecimal.valueOf(0)
                    binding.shopEditPostPriceAboveWeightCB.isEnabled = true
                    binding.shopEditPostPriceAboveWeightCB.isChecked = true
                } else {
                    binding.shopEditPostPriceToDET.value =
                        BigDecimal.valueOf(postPriceService.to_weight!!.toLong())
                    // A bounded row unchecks the box, which re-shows the upper field, then lets
                    // checkAboveCheckBox disable it if another row is open-ended.
                    binding.shopEditPostPriceAboveWeightCB.isChecked = false
                    checkAboveCheckBox()
                }
                binding.shopEditPostPriceDET.value =
                    BigDecimal.valueOf(postPriceService.price)
                // The check icon marks edit mode; resetFields restores the add icon.
                binding.shopEditPostPriceAddIV.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_check
                    )
                )
            }, { _, _ ->
                checkAboveCheckBox()
            })

        binding.shopEditPostPriceRV.adapter = postPriceAdapter
    }

    // The open-ended weight option is only offered while no service without an upper weight exists
    private fun checkAboveCheckBox() {
        // True when no row has a null to_weight, that is, when an open-ended row may still be
        // added.
        val hasAboveItem =
            ((postPriceAdapter as EditPostPriceServiceAdapter).list).find { it.to_weight == null } == null
        binding.shopEditPostPriceAboveWeightCB.isEnabled = hasAboveItem
        // Disabling also unchecks, so a disabled box never hides the upper field or produces a
        // null to_weight.
        if (!hasAboveItem) {
            binding.shopEditPostPriceAboveWeightCB.isChecked = false
        }
    }

    private fun addOrUpdatePostService() {
        if (validate()) {
            if (postPriceAdapter != null) {
                // The upper weight becomes null only when the box is both enabled and checked, the
                // same test validate uses. BigDecimal values are truncated, so a weight of 12.7
                // becomes 12.
                val postServices: PostPriceService =
                    PostPriceService(
                        binding.shopEditPostPriceTitleET.text.toString().trim(),
                        binding.shopEditPostPriceFromDET.value.toInt(),
                        if (!binding.shopEditPostPriceAboveWeightCB.isEnabled || !binding.shopEditPostPriceAboveWeightCB.isChecked)
                            binding.shopEditPostPriceToDET.value.toInt()
                        else null,
                        binding.shopEditPostPriceDET.value.toLong()
                    )
                // Editing replaces the row at editedPosition; otherwise the new row is added to
                // the adapter.
                if (editedPosition != -1) {
                    postPriceAdapter?.changeItem(postServices, editedPosition, true)
                } else {
                    postPriceAdapter?.addItem(postServices, true)
                }

                // Resetting leaves edit mode and re-evaluates the checkbox against the updated
                // list, so adding an open-ended row disables the box for the next one.
                resetFields()
            } else {
                toast(R.string.error)
            }
        }
    }

    private fun validate(): Boolean {
        // Checks run in order and stop at the first failure, putting the error on the field at
        // fault. The title must be non-blank after trimming.
        if (binding.shopEditPostPriceTitleET.text == null || binding.shopEditPostPriceTitleET.text.toString()
                .trim().isEmpty()
        ) {
            setCustomError(
                binding.shopEditPostPriceTitleET,
                R.string.error_can_not_be_empty
            )
            return false
        }

        if (postPriceAdapter == null) {
            toast(R.string.error)
            return false
        }

        // The bound is checked before toInt, since BigDecimal.toInt keeps only the low 32 bits and
        // a huge value would wrap into a wrong weight.
        if (binding.shopEditPostPriceFromDET.value > BigDecimal.valueOf(Int.MAX_VALUE.toLong())) {
            setCustomError(
                binding.shopEditPostPriceFromDET,
                R.string.shop_error_value_out_of_bound
            )
            return false
        }

        // Rejects a start weight inside another row's range, with ends inclusive. Example: with
        // 10..20 stored, 15 and 20 conflict and 21 passes. With an open-ended row from 50, any
        // value of 50 or more conflicts. An open-ended service also conflicts with any row
        // ending at or after its start weight.
        val fromWeight = binding.shopEditPostPriceFromDET.value.toInt()
        // This is the same enabled-and-checked test that yields a null to_weight in
        // addOrUpdatePostService.
        val openEnded = binding.shopEditPostPriceAboveWeightCB.isEnabled && binding.shopEditPostPriceAboveWeightCB.isChecked
        (postPriceAdapter as EditPostPriceServiceAdapter).list.forEachIndexed { index, postPriceService ->
            if (editedPosition != index) {
                if (postPriceService.to_weight == null) {
                    if (fromWeight >= postPriceService.from_weight) {
                        setCustomError(
                            binding.shopEditPostPriceFromDET,
                            R.string.shop_error_weight_conflict
                        )
                        return false
                    }
                } else {
                    if ((openEnded || postPriceService.from_weight <= fromWeight)
                        && fromWeight <= postPriceService.to_weight!!
                    ) {
                        setCustomError(
                            binding.shopEditPostPriceFromDET,
                            R.string.shop_error_weight_conflict
                        )
                        return false
                    }
                }
            }
        }

        // Upper-weight checks apply only to a bounded row; an open-ended row was already fully
        // checked by the loop above.
        if (!binding.shopEditPostPriceAboveWeightCB.isEnabled || !binding.shopEditPostPriceAboveWeightCB.isChecked) {
            if (binding.shopEditPostPriceToDET.value > BigDecimal.valueOf(Int.MAX_VALUE.toLong())) {
                setCustomError(
                    binding.shopEditPostPriceToDET,
                    R.string.shop_error_value_out_of_bound
                )
                return false
            }

            val toWeight = binding.shopEditPostPriceToDET.value.toInt()
            // 0 is the value resetFields leaves, so it is treated as not filled in.
            if (toWeight == 0) {
                setCustomError(
                    binding.shopEditPostPriceToDET,
                    R.string.error_can_not_be_empty
                )
                return false
            }
            // Equal ends are allowed, giving a single-weight row such as 5..5.
            if (toWeight < fromWeight) {
                setCustomError(
                    binding.shopEditPostPriceToDET,
                    R.string.shop_error_weight_conflict
                )
                return false
            }
            (postPriceAdapter as EditPostPriceServiceAdapter).list.forEachIndexed { index, postPriceService ->
                if (editedPosition != index) {
                    // Against an open-ended row from 50, any upper weight of 50 or more conflicts.
                    // A stored a..b meets the new from..to when a <= to and from <= b. Example
                    // with 10..20 stored: 5..12 conflicts, and 5..25 conflicts although its start
                    // lies outside. 21..30 passes because 21 > 20.
                    if (postPriceService.to_weight == null) {
                        if (toWeight >= postPriceService.from_weight) {
                            setCustomError(
                                binding.shopEditPostPriceToDET,
                                R.string.shop_error_weight_conflict
                            )
                            return false
                        }
                    } else {
                        if (postPriceService.from_weight <= toWeight
                            && fromWeight <= postPriceService.to_weight!!
                        ) {
                            setCustomError(
                                binding.shopEditPostPriceToDET,
                                R.string.shop_error_weight_conflict
                            )
                            return false
                        }
                    }
                }
            }
        }

        // The price is kept as a Long, so anything above Long.MAX_VALUE is rejected before
        // conversion.
        if (binding.shopEditPostPriceDET.value > BigDecimal.valueOf(Long.MAX_VALUE)) {
            setCustomError(
                binding.shopEditPostPriceDET,
                R.string.shop_error_value_out_of_bound
            )
            return false
        }

        // Tested after truncation, so a price of 0.5 becomes 0 and is rejected as empty.
        if (binding.shopEditPostPriceDET.value.toLong() == 0L) {
            setCustomError(
                binding.shopEditPostPriceDET,
                R.string.error_can_not_be_empty
            )
            return false
        }
        return true
    }

    private fun resetFields() {
        // Returns the form to add mode by clearing values and errors, restoring the add icon and
        // hiding the cancel-edit button.
        editedPosition = -1
        binding.shopEditPostPriceTitleET.setText("")
        binding.shopEditPostPriceTitleET.error = null

        binding.shopEditPostPriceFromDET.value = BigDecimal.valueOf(0)
        binding.shopEditPostPriceFromDET.error = null

        binding.shopEditPostPriceToDET.value = BigDecimal.valueOf(0)
        binding.shopEditPostPriceToDET.error = null

        binding.shopEditPostPriceDET.value = BigDecimal.valueOf(0)
        binding.shopEditPostPriceDET.error = null

        binding.shopEditPostPriceAddIV.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_add
            )
        )
        ViewUtils.zoomOutView(binding.shopEditPostPriceCancelEditIV, true)
        // Unchecking fires the listener that shows the upper-weight fields again.
        // checkAboveCheckBox then decides whether the box may be enabled for the next row.
        binding.shopEditPostPriceAboveWeightCB.isChecked = false
        checkAboveCheckBox()
        KeyboardHelper.setImeVisibility(binding.root, false)
    }

    private fun next() {
        // The let yields true whenever the adapter exists, and the list reaches the parent only
        // when the parent is a ShopDeliverySettingFragment. A missing adapter shows the error
        // toast instead of closing.
        val successfullyEdited = postPriceAdapter?.list?.let {
            (parentFragment as? ShopDeliverySettingFragment)?.onPostPriceEdited(it)
            true
        }
        if (successfullyEdited == true) {
            dismiss()
        } else {
            toast(R.string.error)
        }
    }
}
