/*
 * Decides whether a group join link should open straight away, parses URL query strings and
 * normalizes banner URLs, all as stateless companion helpers. The query parser turns a query into
 * a map from lowercased, URL-decoded keys to lists of decoded values. The two getQueryStrings
 * overloads only extract the query part and pass it on.
 */
package im.actor.sdk.controllers.tools

import im.actor.core.entity.GroupType
import im.actor.core.viewmodel.GroupVM
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class JoinLinkUtil {
    companion object {
        @JvmStatic
        fun shouldJustOpen(groupVM: GroupVM, isPublic: Boolean): Boolean {
            return isPublic && groupVM.groupType == GroupType.CHANNEL
        }

        fun getQueryStrings(url: String): Map<String, ArrayList<String?>?>? {
            return getQueryStrings(java.net.URL(url))
        }

        fun getQueryStrings(url: java.net.URL): Map<String, ArrayList<String?>?>? {
            return parseQueryString(url.query)
        }

        /**
         * Returns null for a null or empty query. Repeated keys collect their values in order, and
         * keys differing only in case merge, so "a=1&A=2&b" gives {a=[1, 2], b=[null]}.
         */
        fun parseQueryString(queryString: String?): Map<String, ArrayList<String?>?>? {
            if (queryString.isNullOrEmpty()) {
                return null
            }
            val query_pairs: MutableMap<String, ArrayList<String?>?> = HashMap()
            val pairs: List<String> = queryString!!.split("&")
            for (pair in pairs) {
                var indexOfEqualSign = pair.indexOf("=")

                var key = pair
                // With no '=' or '=' at index 0, the whole pair becomes the key, undecoded.
                if (indexOfEqualSign > 0) {
                    // Malformed percent escapes fall back to the raw text instead of failing the
                    // parse.
                    key = try { java.net.URLDecoder.decode(pair.substring(0, indexOfEqualSign), "UTF-8") } catch (e: IllegalArgumentException) { pair.substring(0, indexOfEqualSign) }
                }
                key = key.lowercase(Locale.ROOT)

                if (!query_pairs.containsKey(key)) {
                    query_pairs[key] = ArrayList()
                }

                var value: String? = null
                // The pre-increment skips past '='; "a=" yields a null value because nothing
                // follows it.
                if (indexOfEqualSign > 0 && pair.length > ++indexOfEqualSign) {
                    value = try { java.net.URLDecoder.decode(pair.substring(indexOfEqualSign), "UTF-8") } catch (e: IllegalArgumentException) { pair.substring(indexOfEqualSign) }
                }
                query_pairs[key]!!.add(value)
            }
            return query_pairs
        }

        fun checkBannerUrl(bannerUrl: String): String {
            try {
                if (!(bannerUrl.startsWith("http"))) {
                    if (bannerUrl.split("://", limit = 2).isNotEmpty()) {
                        return bannerUrl.split("://", limit = 2)[1].let {
                            if (!(it.startsWith("http"))) "http://$it" else it
                        }
                    }
                    return bannerUrl
                } else {
                    return bannerUrl
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return bannerUrl
        }
    }
}
