/*
 * One emptiness test for values of unknown type. Other types, including numbers and primitive
 * arrays such as IntArray, count as not empty.
 */
package com.rs.scan.flash.util

object ObjectUtils {

    /** false for null and for an empty text, collection, map or array. */
    fun isNotEmpty(obj: Any?): Boolean = when (obj) {
        null -> false
        is CharSequence -> obj.isNotEmpty()
        is Collection<*> -> obj.isNotEmpty()
        is Map<*, *> -> obj.isNotEmpty()
        is Array<*> -> obj.isNotEmpty()
        else -> true
    }
}
