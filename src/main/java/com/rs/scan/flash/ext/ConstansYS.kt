/*
 * Shared string keys: the app source tag, two notification channel IDs, a shortcut flag key and
 * four agreement keys.
 */
package com.rs.scan.flash.ext

object ConstansYS {
    const val APP_SOURCE = "yssm"//app来源标记
    /**
     * FrontNotifyYS uses this as the channel ID both when it creates the channel and when it
     * builds notifications.
     */
    const val appNotifa = "zy"//应用通知渠道ID
    const val alarmNotifa = "alarm"//闹钟通知渠道ID
    const val FROM_STATU = "from_statu";
    const val IS_SHOW = "isShortcutCreated";//创建快捷方式


    const val AGREEMENT_USER = "user_agreement"  // 用户
    const val AGREEMENT_PRIVACY= "privacy_agreement"  // 隐私
    const val AGREEMENT_SDK_LIST = "sdk_list_agreement"   // SDK信息列表
    const val AGREEMENT_DETAILED_LIST = "detailed_list_agreement"  //权限信息列表
}
