/*
 * Callers branch on Success or ErrorMessage; ErrorMessage fits any T through Nothing.
 */
package com.rs.scan.flash.bean.base

/** Result of a remote call: the data, or an error message. */
sealed class ResultDataYS<out T> {
    data class Success<out T>(val data: T) : ResultDataYS<T>()
    data class ErrorMessage(val message: String?) : ResultDataYS<Nothing>()
}
