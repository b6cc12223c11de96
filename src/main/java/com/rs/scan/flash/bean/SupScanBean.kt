package com.rs.scan.flash.bean

/** General text recognition reply: {"words_result":[{"words":"…"}]}. */
class SupScanBean(var words_result: List<WordsResultBean>? = null)
