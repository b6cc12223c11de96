package com.rs.scan.flash.bean

/** Update config reply: status 1 = an update is offered; configValue is YSUpdateInfoBean JSON. */
class YSUpdateBean(var configValue: String? = null, var status: Int = 0)
