package com.rs.scan.flash.bean

/** One recognised text block (or one page's joined text). */
class WordsResultBean(var words: String? = null)
