/*
 * Tells the screen that opened an alarm editor what changed.
 */
package com.rs.scan.flash.alarm.interfaces

interface EditAlarmInterface {
    /** status: "add_alarm" after an add/edit screen saved, "delete_alarm" after a delete. */
    fun edit(status: String)
}
