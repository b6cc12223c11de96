/*
 * Empty subclass that gives the push library's JCommonService unchanged behaviour.
 */
package com.rs.scan.flash.ui.jpush

import cn.jpush.android.service.JCommonService

class YSJGService : JCommonService()
