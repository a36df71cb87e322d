/*
 * Maps each currency constant to a fixed numeric value and back, so code that stores or sends a
 * currency as an Int can restore the enum.
 */
package im.actor.core.modules.finance.entity

import im.actor.core.modules.common.ExtModel

enum class Currency constructor(val value: Int) : ExtModel {
    IRR(364),
    IRT(365),
    IRT1000(366),
    GBP(826),
    USD(840),
    EUR(978),
    FRF(250),
    NOK(578),
    JPY(392),
    INR(356),
    RUB(643),
    TRY(949),
    AED(784),
    CNY(156);


    companion object {
        /**
         * Checks the value against each constant in turn; any value not listed, e.g. 999, falls
         * back to USD rather than failing, so it cannot be told apart from a real USD.
         */
        fun parse(value: Int): Currency {
            return when (value) {
                IRR.value -> IRR
                IRT.value -> IRT
                IRT1000.value -> IRT1000
                GBP.value -> GBP
                USD.value -> USD
                EUR.value -> EUR
                FRF.value -> FRF
                NOK.value -> NOK
                JPY.value -> JPY
                INR.value -> INR
                RUB.value -> RUB
                TRY.value -> TRY
                AED.value -> AED
                CNY.value -> CNY
                else -> USD
            }
        }
    }
}
