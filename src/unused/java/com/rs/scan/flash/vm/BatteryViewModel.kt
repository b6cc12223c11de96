/*
 * Watches battery and power broadcasts for as long as this ViewModel lives and turns their intent
 * extras into event objects posted to LiveData. The receiver is registered on the Application at
 * construction and removed in onCleared. Battery-change broadcasts fill a change event and a
 * connection event, and also store the latest percentage in percent. A later power-connected
 * broadcast reuses that stored percentage, so it reads 0 until a battery-change broadcast has
 * arrived.
 */
package com.rs.scan.flash.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.rs.scan.flash.bean.TSBatteryConnectEvent
import com.rs.scan.flash.bean.YSBatteryChangeEvent

import java.text.DecimalFormat

class BatteryViewModel(private val mApp: Application) : AndroidViewModel(mApp) {
    private val batteryBroadcastReceiver = BatteryBroadcastReceiver()
    /**
     * This is written by the battery-change branch and read by both connection events. It keeps 0
     * until the first battery-change broadcast.
     */
    private var percent = 0
    val batteryChangeEventMutableLiveData = MutableLiveData<YSBatteryChangeEvent?>()
    val batteryConnectEventMutableLiveData: MutableLiveData<TSBatteryConnectEvent?> = MutableLiveData<TSBatteryConnectEvent?>()

    /**
     * Only the power-connected branch posts to this, and it always posts true.
     */
    val chargeEventLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    init {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it normally delivers
        // the current battery state right away and fills percent early.
        registerReceiver(mApp)
    }

    private fun registerReceiver(application: Application) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED) // 电池电量、电池技术、电池温度、电池电压发生改变
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED) // 充电状态
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED) // 充电状态
        intentFilter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        // The Application is used rather than an Activity context, so the receiver can outlive
        // screens until onCleared unregisters it.
        application.registerReceiver(batteryBroadcastReceiver, intentFilter)
    }

    public override fun onCleared() {
        super.onCleared()
        // 在ViewModel完成时进行最终清理
        try {
            // Any exception from unregistering, such as one for a receiver that is not registered,
            // is discarded so that clearing still completes.
            mApp.unregisterReceiver(batteryBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * This is an inner class so it can write percent and post to the outer LiveData fields.
     */
    inner class BatteryBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    Intent.ACTION_POWER_CONNECTED -> {  // 充电状态发生改变
                        Log.d(TAG, "ACTION_POWER_CONNECTED")
                        // When the extra is missing, the default makes this count as AC. Plug
                        // types other than the three listed are stored but not logged.
                        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                        when (plugged) {
                            BatteryManager.BATTERY_PLUGGED_AC -> Log.d(TAG, "充电方式=BATTERY_PLUGGED_AC")
                            BatteryManager.BATTERY_PLUGGED_USB -> Log.d(TAG, "充电方式=BATTERY_PLUGGED_USB")
                            BatteryManager.BATTERY_PLUGGED_WIRELESS -> Log.d(TAG, "充电方式=BATTERY_PLUGGED_WIRELESS")
                        }
                        // 电池健康状态
                        val batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and the integer
                        // division truncates, so 285 becomes "28".
                        val batteryTem = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10).toString() + ""
                        val ys = TSBatteryConnectEvent()
                        ys.setConnected(true)
                        ys.setConncectType(plugged)
                        ys.setPercent(percent)
                        ys.setBatteryHealth(batteryHealth)
                        ys.setBatteryTem(batteryTem)
                        // postValue can be called from any thread. If several values are posted
                        // before the main thread runs, observers only get the last one.
                        batteryConnectEventMutableLiveData.postValue(ys)
                        chargeEventLiveData.postValue(true)
                    }

                    Intent.ACTION_POWER_DISCONNECTED -> {
                        Log.d(TAG, "ACTION_POWER_DISCONNECTED")
                        // A disconnect posts only this event and nothing to chargeEventLiveData.
                        batteryConnectEventMutableLiveData.postValue(TSBatteryConnectEvent(false))
                    }

                    Intent.ACTION_POWER_USAGE_SUMMARY -> {
                        Log.d(TAG, "ACTION_POWER_USAGE_SUMMARY")
                    }

                    Intent.ACTION_BATTERY_CHANGED -> {
                        val it = YSBatteryChangeEvent()
                        // 输出当前电池的电压voltage="3979" /mV
                        val batteryVoltage =
                            DecimalFormat("#0.0").format(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.toDouble()) + "V"
                        it.setBatteryVoltage(batteryVoltage)
                        //输出当前电池的技术，如LION，NIMH和NICD等
                        val batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                        Log.d(TAG, "technology=$batteryTechnology")

                        // 输出当前电池的温度
                        val batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                        Log.d(TAG, "temperature=$batteryTemperature")
                        val batteryTem = (batteryTemperature / 10).toString() + ""
                        it.setBatteryTem(batteryTem)

                        // 获取当前电池状态
                        val batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                        it.setStatus(batteryStatus)
                        Log.d(TAG, "status=$batteryStatus")

                        // 获取电池的当前电量
                        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                        Log.d(TAG, "level=$level")
                        // 获取电池的总级别
                        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
                        Log.d(TAG, "scale=$scale")
                        // 计算电池电量百分比
                        val levelPercent = (level.toFloat() / scale * 100).toInt()
                        // percent is updated before the connection event below reads it, so both
                        // events carry the same value.
                        percent = levelPercent
                        Log.d(TAG, "levelPercent=$levelPercent%")
                        it.setPercent(levelPercent)
                        it.setBatteryPercent("$levelPercent%")
                        // 电池健康状态
                        val batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                        it.setBatteryHealth(batteryHealth)
                        when (batteryHealth) {
                            BatteryManager.BATTERY_HEALTH_COLD -> Log.d(TAG, "BATTERY_HEALTH_COLD")
                            BatteryManager.BATTERY_HEALTH_DEAD -> Log.d(TAG, "BATTERY_HEALTH_DEAD")
                            BatteryManager.BATTERY_HEALTH_GOOD -> Log.d(TAG, "BATTERY_HEALTH_GOOD")
                            BatteryManager.BATTERY_HEALTH_OVERHEAT -> Log.d(TAG, "BATTERY_HEALTH_OVERHEAT")
                            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> Log.d(TAG, "BATTERY_HEALTH_OVER_VOLTAGE")
                            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> Log.d(TAG, "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                        }

                        batteryChangeEventMutableLiveData.postValue(it)

                        val ys = TSBatteryConnectEvent()
                        // The device counts as connected here only while the status is
                        // BATTERY_STATUS_CHARGING.
                        ys.setConnected(batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                        ys.setConncectType(BatteryManager.BATTERY_PLUGGED_AC)
                        ys.setPercent(percent)
                        ys.setBatteryHealth(batteryHealth)
                        ys.setBatteryTem(batteryTem)
                        batteryConnectEventMutableLiveData.postValue(ys)
                    }

                    Intent.ACTION_BATTERY_OKAY ->
                        Log.d(TAG, "ACTION_BATTERY_OKAY")

                    Intent.ACTION_BATTERY_LOW ->                         // 电池电量低
                        Log.d(TAG, "ACTION_BATTERY_LOW")

                    ConnectivityManager.CONNECTIVITY_ACTION -> Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }

    companion object {
        /**
         * This tag is shared by the receiver's log lines.
         */
        private val TAG: String = "BatteryState"
    }
}
