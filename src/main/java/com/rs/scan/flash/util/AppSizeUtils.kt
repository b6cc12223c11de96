/*
 * Decides whether an offered version is newer. It walks both strings part by part and stops at the
 * first part whose numbers differ.
 */
package com.rs.scan.flash.util

object AppSizeUtils {

    /**
     * true when newVersion is later than currentVersion, comparing dotted parts as numbers
     * ("1.10" > "1.9"; a missing part counts as 0; non-digits in a part are ignored).
     */
    fun isUpdata(currentVersion: String, newVersion: String): Boolean {
        val cur = currentVersion.split(".")
        val new = newVersion.split(".")
        for (i in 0 until maxOf(cur.size, new.size)) {
            val c = cur.getOrNull(i)?.filter { it.isDigit() }?.toLongOrNull() ?: 0L
            val n = new.getOrNull(i)?.filter { it.isDigit() }?.toLongOrNull() ?: 0L
            // For example, "1.2.9" against "1.10": part one is equal, then 10 > 2 gives true. "1"
            // against "1.0" is equal throughout and gives false.
            if (n != c) return n > c
        }
        return false
    }
}
