/*
 * Lets the user pick a chain of administrative divisions (country, province, township, city or
 * district, village) and returns the chosen ids to the calling activity. onCreate parses the
 * PARAM_1 extra into divisions, which says which levels are asked for. onViewCreated hides unused
 * rows, wires one click handler per level and calls load to prefill from the PARAM_2 extra. Each
 * level's choices are queried from DivisionsStorage with the id of the level above, so the
 * selected* fields form a parent chain, and picking a different value at one level clears the
 * levels below it. save walks the same levels in order and returns their ids as a JSON array with
 * RESULT_OK.
 */
package im.actor.core.modules.form.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.JsonArray

import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.entity.DivisionDisplayModel
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.runtime.android.storage.divisionsStorage.DivisionModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.FormCountryDivisionPickerBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.view.searchablespinner.SpinnerDialog

class CountryDivisionsFragment : EntityFragment<FormModule, FormCountryDivisionPickerBinding>(ActorSDKMessenger.messenger().formModule, true) {

    /**
     * Flags for which division levels this form asks for. They are assigned in onCreate and read
     * by every later step.
     */
    private lateinit var divisions: DivisionDisplayModel

    /**
     * Current pick per level, null until chosen or prefilled. Each row's click handler
     * dereferences the level above with !!, so a row must stay disabled until its parent has a
     * value.
     */
    private var selectedProvince: DivisionModel? = null
    private var selectedTownShip: DivisionModel? = null
    private var selectedCityOrDistrict: DivisionModel? = null
    private var selectedVillage: DivisionModel? = null
    /**
     * Country id used as the parent for province queries; 0 means none chosen.
     */
    private var selectedCountry: Int = 0
    /**
     * True when villages hang directly off districts with no city level. In that case the village
     * row is shown from the start, not only after a type-4 entry is picked.
     */
    private var villageDefaultVisibility :Boolean = false
    /**
     * Placeholder text of the combined city/district row, chosen in onViewCreated from the city
     * and district flags. It is reused whenever that row is reset.
     */
    private var selectCityOrDistrictDefaultTitle :String = ""

    private val db: DivisionsStorage = DivisionsStorage.getDatabase()
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // The !! makes a missing PARAM_1 extra fail here, before any view is built.
        val des: String = requireActivity().intent.getStringExtra("PARAM_1")!!
        divisions = JsonProcessor.getDivisionsFromDisplay(des)
        setTitle(R.string.picker_map_activity_title)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FormCountryDivisionPickerBinding {
        return FormCountryDivisionPickerBinding.inflate(inflater, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every row starts disabled. load and the per-level setup below enable rows as their
        // parents become available.
        setEnableStatus(binding.formElementCountryValueTV, false)
        setEnableStatus(binding.formElementProvinceValueTV, false)
        setEnableStatus(binding.formElementTownshipValueTV, false)
        setEnableStatus(binding.formElementCityOrDistrictValueTV, false)
        setEnableStatus(binding.formElementVillageValueTV, false)
        // For example, city=true and district=false gives form_pick_city. If both are false the
        // title is empty, but the row is then hidden anyway.
        selectCityOrDistrictDefaultTitle = if(divisions.city && divisions.district){
            getString(R.string.form_pick_city_or_district)
        }else if(divisions.city){
            getString(R.string.form_pick_city)
        }else if(divisions.district){
            getString(R.string.form_pick_district)
        }else{
            ""
        }
        binding.formElementCityOrDistrictValueTV.setText(selectCityOrDistrictDefaultTitle)

        // For example, village and district true with city false gives true. When city is also
        // true, village visibility is decided later from the type of the picked entry.
        villageDefaultVisibility = divisions.village && divisions.district && !divisions.city

        binding.formElementCountryValueTV.visibility = if (divisions.country) View.VISIBLE else View.GONE
        binding.formElementCountryValueDivider.visibility = if (divisions.country) View.VISIBLE else View.GONE
        binding.formElementProvinceValueTV.visibility = if (divisions.province) View.VISIBLE else View.GONE
        binding.formElementProvinceValueDivider.visibility = if (divisions.province) View.VISIBLE else View.GONE
        binding.formElementTownshipValueTV.visibility = if (divisions.township) View.VISIBLE else View.GONE
        binding.formElementTownshipValueDivider.visibility = if (divisions.township) View.VISIBLE else View.GONE
        binding.formElementCityOrDistrictValueTV.visibility =  if (divisions.city || divisions.district) View.VISIBLE else View.GONE
        binding.formElementCityOrDistrictValueDivider.visibility = if (divisions.city || divisions.district) View.VISIBLE else View.GONE
        binding.formElementVillageValueTV.visibility = if (villageDefaultVisibility) View.VISIBLE else View.GONE
        binding.formElementVillageValueDivider.visibility = if (!villageDefaultVisibility) View.GONE else View.VISIBLE


        // Prefill is requested before the click handlers are attached. Its callback sets each
        // row's enabled state from what it restored.
        load()

        // With a country level, the country is fixed rather than picked. A fixed title and id are
        // set and the row is hidden, so provinces are queried under that id.
        if (divisions.country) {
            setEnableStatus(binding.formElementCountryValueTV, true)
            binding.formElementCountryValueTV.setText("ایران")
            binding.formElementCountryValueTV.gone()
            binding.formElementCountryValueDivider.gone()
            selectedCountry = 103
        }


        if (divisions.province) {
            setEnableStatus(binding.formElementProvinceValueTV, true)
            binding.formElementProvinceValueTV.setOnClickListener {
                // Provinces are the type-2 entries under selectedCountry, which is 0 when there is
                // no country level.
                db.getDivisions(selectedCountry, 2).then { datas ->
                    val spinnerDialog = SpinnerDialog(requireActivity(), datas, getString(R.string.form_pick_province)
                            , false, true, null, false, false, { text ->

                        if (selectedProvince == null || text.id != selectedProvince!!.id) {

                            // Reached only when the pick differs from the current province;
                            // choosing the same province again keeps everything. Township is
                            // enabled for the new province, while city/district and village are
                            // reset and disabled because their parents are gone.
                            binding.formElementTownshipValueTV.setText(getString(R.string.form_pick_township))
                            setEnableStatus(binding.formElementTownshipValueTV, true)
                            selectedTownShip = null

                            binding.formElementCityOrDistrictValueTV.setText(selectCityOrDistrictDefaultTitle)
                            setEnableStatus( binding.formElementCityOrDistrictValueTV, false)
                            selectedCityOrDistrict = null

                            binding.formElementVillageValueTV.setText(getString(R.string.form_pick_village))
                            setEnableStatus( binding.formElementVillageValueTV, false)
                            selectedVillage = null
                            setVillageVisibility(villageDefaultVisibility)

                            // The new province is stored only after the lower levels have been
                            // cleared.
                            binding.formElementProvinceValueTV.setText(text.title)
                            selectedProvince = text
                        }
                    }, null)
                    spinnerDialog.showSpinnerDialog()
                }
            }
        }


        if (divisions.township) {
            binding.formElementTownshipValueTV.setOnClickListener {
                // Runs only while the township row is enabled, which load or a province pick
                // grants once a province exists.
                selectedProvince!!.let { province ->
                    db.getDivisions(province.id, 3).then { datas ->
                        val spinnerDialog = SpinnerDialog(requireActivity(), datas, getString(R.string.form_pick_township)
                                , false, true, null, false, false, { text ->
                            if (selectedTownShip == null || text.id != selectedTownShip!!.id) {
                                // A new township enables the city/district row and resets the
                                // village level below it.
                                binding.formElementCityOrDistrictValueTV.setText(selectCityOrDistrictDefaultTitle)
                                setEnableStatus( binding.formElementCityOrDistrictValueTV, true)
                                selectedCityOrDistrict = null

                                binding.formElementVillageValueTV.setText(getString(R.string.form_pick_village))
                                setEnableStatus( binding.formElementVillageValueTV, false)
                                selectedVillage = null
                                setVillageVisibility(villageDefaultVisibility)

                                binding.formElementTownshipValueTV.setText(text.title)
                                selectedTownShip = text
                            }
                        }, null)
                        spinnerDialog.showSpinnerDialog()

                    }
                }
            }
        }

        if (divisions.city || divisions.district) {
            binding.formElementCityOrDistrictValueTV.setOnClickListener {
                selectedTownShip!!.let { township ->
                    val divisionsPromise: Promise<ArrayList<DivisionModel>> = if (divisions.city && divisions.district)
                        db.getDivisionsByParent(township.id)
                    else if (divisions.city)
                        db.getDivisions(township.id, 5)
                    else
                        db.getDivisions(township.id, 4)
                    divisionsPromise.then { datas ->
                        val spinnerDialog = SpinnerDialog(requireActivity(), datas, selectCityOrDistrictDefaultTitle
                                , false, true, null, false, false, { text ->
                            if (selectedCityOrDistrict == null || text.id != selectedCityOrDistrict!!.id) {
                                binding.formElementCityOrDistrictValueTV.setText(text.title)
                                selectedCityOrDistrict = text
                                binding.formElementVillageValueTV.setText(getString(R.string.form_pick_village))
                                setEnableStatus( binding.formElementVillageValueTV, true)
                                selectedVillage = null
                                // The village row is shown only for a type-4 pick. For example,
                                // picking a type-5 entry with villages enabled hides the row, and
                                // save then skips the village.
                                setVillageVisibility( divisions.village && selectedCityOrDistrict!!.type == 4)
                            }
                        }, null)
                        spinnerDialog.showSpinnerDialog()
                    }
                }
            }
        }
        if (divisions.village) {
            binding.formElementVillageValueTV.setOnClickListener {
                selectedCityOrDistrict!!.let {
                    // A parent that is not type 4 makes this click do nothing.
                    if (it.type == 4) {
                        // Villages are the type-6 children of the chosen entry. Re-picking simply
                        // overwrites the village, since there is no lower level to reset.
                        db.getDivisions(selectedCityOrDistrict!!.id, 6).then { datas ->
                            val spinnerDialog = SpinnerDialog(requireActivity(), datas, getString(R.string.form_pick_village)
                                    , false, true, null, false, false, { text ->
                                binding.formElementVillageValueTV.setText(text.title)
                                selectedVillage = text
                            }, null)
                            spinnerDialog.showSpinnerDialog()

                        }
                    }
                }
            }
        }
    }

    /**
     * Row and divider are toggled together, so no stray divider is left behind.
     */
    private fun setVillageVisibility(isVisible: Boolean) {
        binding.formElementVillageValueTV.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.formElementVillageValueDivider.visibility = if (!isVisible) View.GONE else View.VISIBLE

    }

    /**
     * Restores an earlier selection from the PARAM_2 extra. A missing or blank value leaves the
     * form empty.
     */
    private fun load() {



        val des: String? = requireActivity().intent.getStringExtra("PARAM_2")
        if (des.isNullOrBlank()) {
            return
        }
        // Each returned entry fills the row of its type, but only if that level is shown; entries
        // for hidden levels are ignored. Types 4 and 5 share one row, so if both appear, the later
        // one in the list wins.
        DivisionsStorage.getDatabase().getDivisions(des)
                .then { datas ->
                    for (model in datas) {
                        // Division types: 1 country, 2 province, 3 township, 4 district, 5 city, 6 village
                        when (model.type) {
                            1 -> {
                                if (divisions.country) {
                                    binding.formElementCountryValueTV.text = model.title
                                    selectedCountry = model.id
                                }
                            }
                            2 -> {
                                if (divisions.province) {
                                    binding.formElementProvinceValueTV.text = model.title
                                    selectedProvince = model
                                }
                            }
                            3 -> {
                                if (divisions.township) {
                                    binding.formElementTownshipValueTV.text = model.title
                                    selectedTownShip = model
                                }
                            }
                            4, 5 -> {
                                if (divisions.city || divisions.district) {
                                    binding.formElementCityOrDistrictValueTV.text = model.title
                                    selectedCityOrDistrict = model
                                }
                            }
                            6 -> {
                                if (divisions.village) {
                                    binding.formElementVillageValueTV.text = model.title
                                    selectedVillage = model
                                }
                            }
                        }
                    }
                    // A row is enabled when its parent level has a value, and province is also
                    // enabled when there is no country level. For example, restoring only a
                    // province enables province and township but leaves city/district and village
                    // disabled.
                    setEnableStatus( binding.formElementProvinceValueTV, selectedCountry != 0 || !divisions.country)
                    setEnableStatus( binding.formElementTownshipValueTV, selectedProvince != null)
                    setEnableStatus( binding.formElementCityOrDistrictValueTV, selectedTownShip != null)
                    setEnableStatus( binding.formElementVillageValueTV, selectedCityOrDistrict != null)
                    // The village row stays visible when villageDefaultVisibility holds. Otherwise
                    // it is shown only when villages are asked for and the restored city/district
                    // entry is type 4.
                    val villageVisible = if(villageDefaultVisibility)
                        true
                    else
                        divisions.village &&
                        selectedCityOrDistrict?.type == 4
                    setVillageVisibility(villageVisible)
                }
    }

    /**
     * Disabled rows also get the secondary text color, so the user can see which levels are not
     * yet selectable.
     */
    private fun setEnableStatus( text: AppCompatTextView ,status: Boolean){
        text.isEnabled = status
        text.setTextColor(if (status) ActorStyle.getTextPrimaryColor(text.context) else ActorStyle.getTextSecondaryColor(text.context))
    }

    /**
     * Reuses the entity form menu with delete and edit hidden, leaving the next action that
     * triggers save.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.delete).isVisible = false
        menu.findItem(R.id.edit).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.next) {
            save()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Checks the shown levels top-down and stops at the first one without a value, showing
     * form_invalid and leaving the activity open. Ids are appended in level order, for example
     * [country, province, township, cityOrDistrict], plus a village id only under a type-4 entry.
     */
    private fun save() {
        val jsonArray = JsonArray()
        if (divisions.country) {
            if (selectedCountry != 0) {
                jsonArray.add(selectedCountry)
            } else {
                toast(R.string.form_invalid)
                return
            }
        }
        if (divisions.province) {
            if (selectedProvince != null) {
                jsonArray.add(selectedProvince!!.id)
            } else {
                toast(R.string.form_invalid)
                return
            }
        }
        if (divisions.township) {
            if (selectedTownShip != null) {
                jsonArray.add(selectedTownShip!!.id)
            } else {
                toast(R.string.form_invalid)
                return
            }
        }
        if (divisions.city || divisions.district) {
            if (selectedCityOrDistrict != null) {
                jsonArray.add(selectedCityOrDistrict!!.id)
            } else {
                toast(R.string.form_invalid)
                return
            }
        }
        // A village is required only under a type-4 city/district entry, matching when its row is
        // visible.
        if(divisions.village && selectedCityOrDistrict!!.type == 4){
            if (selectedVillage != null) {
                jsonArray.add(selectedVillage!!.id)
            } else {
                toast(R.string.form_invalid)
                return
            }
        }
        // The caller receives the array as a JSON string under the "selected" key.
        val resultIntent = Intent()
        resultIntent.putExtra("selected", jsonArray.toString())
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        finishActivity()
    }
}
