package im.actor.core.modules.form.view

import android.content.Context
import android.text.style.ForegroundColorSpan
import im.actor.core.modules.form.entity.displaycondition.Condition
import im.actor.sdk.R
import im.actor.sdk.util.getColorCompat

/**
 * Colours a condition's letter in a display-condition formula: red when a condition refers to a
 * field that is gone, else the brand colour.
 */
class DisplayConditionSpan(val condition: Condition, isError: Boolean, context: Context) :
    ForegroundColorSpan(getColorCompat(context, if (isError) R.color.material_red_primary else R.color.brand_primary))
