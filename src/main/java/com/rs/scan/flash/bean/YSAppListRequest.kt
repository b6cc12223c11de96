package com.rs.scan.flash.bean

/** Request for the app list. */
class YSAppListRequest(var appSource: String? = null)
