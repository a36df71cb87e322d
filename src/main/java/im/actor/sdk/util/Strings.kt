package im.actor.sdk.util

import android.icu.text.Transliterator

object Strings {

    private val toLatin by lazy { Transliterator.getInstance("Any-Latin; Latin-ASCII; Lower") }

    /**
     * The text in lower-case Latin letters, so that a name in another script can be matched by a
     * query typed in Latin ("Юлия" gives "yulia").
     */
    fun transliterate(text: String): String = toLatin.transliterate(text)
}
