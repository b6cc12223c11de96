package com.rs.scan.flash.bean

/** A card type offered in card scan mode, and whether it is the chosen one. */
class YSCardTypeBean(var type: String?, var isChoose: Boolean)
