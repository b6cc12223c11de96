package com.rs.scan.flash.fy

/** One language of the translation picker: the name shown and the service's language code. */
data class TranslationBean(val name: String, val code: String)
