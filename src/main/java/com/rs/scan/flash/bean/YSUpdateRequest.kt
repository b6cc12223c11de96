/*
 * Update config request; every field starts null until the caller sets it.
 */
package com.rs.scan.flash.bean

class YSUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
