package com.rs.scan.flash.bean

/** One entry of the app list reply. */
class YSAppListBean(var appName: String? = null, var packageName: String? = null)
