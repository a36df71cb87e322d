/*
 * Lists the selectable font families, each with a display name.
 */
package im.actor.core.utils

enum class FontType {
    VAZIRMATN, SHABNAM, IRANYEKAN, ESTEDAD, SAMIM, MIKHAK;

    /**
     * Returns the family name rather than the constant name.
     */
    override fun toString(): String =
            when (this) {
                VAZIRMATN -> "Vazirmatn"
                SHABNAM -> "Shabnam"
                IRANYEKAN -> "IRANYekanMobile"
                ESTEDAD -> "Estedad"
                SAMIM -> "Samim"
                MIKHAK -> "Mikhak"
            }
}
