/*
 * Maps lowercase font keys to FontType, falling back to IRANYEKAN for null or unknown keys.
 */
package im.actor.core.utils

//region fonts
 fun getFontType(name: String?): FontType {
    return when (name) {
        "vazirmatn" -> FontType.VAZIRMATN
        "shabnam" -> FontType.SHABNAM
        "iranyekan" -> FontType.IRANYEKAN
        "estedad" -> FontType.ESTEDAD
        "samim" -> FontType.SAMIM
        "mikhak" -> FontType.MIKHAK
        else -> FontType.IRANYEKAN
    }
}

/**
 * "default" matches no key, so this resolves to IRANYEKAN.
 */
val defaultFontType: FontType = getFontType("default")
//endregion
