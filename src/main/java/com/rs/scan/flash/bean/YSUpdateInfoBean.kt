/*
 * Parsed from YSUpdateBean.configValue; mustUpdate true makes NewVersionDialogKJ a forced update.
 */
package com.rs.scan.flash.bean

class YSUpdateInfoBean(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: Boolean? = null
)
