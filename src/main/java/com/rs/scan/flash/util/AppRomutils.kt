/*
 * Reads the state of vendor-specific permissions and opens the screens where the user can change
 * them. Xiaomi states come from AppOps codes checked by reflection, and vivo states from the vivo
 * permission manager's content provider. Each reader turns failure into a default value instead of
 * throwing. Every screen-opening function goes through startOrAppDetails, which falls back to the
 * system app-details page when the vendor screen does not resolve.
 */
package com.rs.scan.flash.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * 各厂商（小米、vivo）权限状态查询与设置页跳转
 */
object AppRomutils {
    // MIUI 自定义的 AppOps：锁屏显示、后台弹出界面
    private const val MIUI_OP_SHOW_WHEN_LOCKED = 10020
    private const val MIUI_OP_BACKGROUND_START_ACTIVITY = 10021

    /**
     * Base URI; queryVivo appends the table name as the last path segment, for example
     * .../float_window_apps.
     */
    private const val VIVO_PROVIDER = "content://com.vivo.permissionmanager.provider.permission"

    /** 悬浮窗权限 */
    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** 小米：锁屏显示 */
    fun canShowLockView(context: Context): Boolean = checkMiuiOp(context, MIUI_OP_SHOW_WHEN_LOCKED)

    /** 小米：后台弹出界面 */
    fun canBackgroundStart(context: Context): Boolean =
        checkMiuiOp(context, MIUI_OP_BACKGROUND_START_ACTIVITY)

    /** 电池优化白名单 */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Asks the system whether this package is exempt from battery optimisation.
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** 壁纸行：读取存储（取壁纸图片）的权限 */
    fun isBzEnabled(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED

    /** vivo 悬浮窗：0 已允许，1 未允许；没有 vivo 权限管理时按系统悬浮窗权限 */
    fun getFloatPermissionStatus(context: Context): Int {
        // A null from queryVivo means no vivo data. Such devices fall back to the system overlay
        // check, mapped to the same 0/1 codes. When vivo data exists, its stored value is returned
        // as it is.
        return queryVivo(context, "float_window_apps", "currentlmode")
            ?: if (checkFloatPermission(context)) 0 else 1
    }

    /** vivo 后台弹出界面：0 已允许，1 未允许 */
    fun getvivoBgStartActivityPermissionStatus(context: Context): Int =
        queryVivo(context, "start_bg_activity", "currentstate") ?: 1

    /** vivo 锁屏显示：0 已允许，1 未允许 */
    fun getVivoLockStatus(context: Context): Int =
        queryVivo(context, "control_locked_screen_action", "currentstate") ?: 1

    /** vivo 的应用权限管理页 */
    fun goVivoMainager(activity: Activity) {
        // The package is passed in the "packagename" extra with an explicit vivo component.
        val intent = Intent().putExtra("packagename", activity.packageName)
        intent.component = ComponentName(
            "com.vivo.permissionmanager",
            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
        )
        // When the first vivo component does not resolve, the second one is tried. If neither
        // resolves, startOrAppDetails opens the system page.
        if (intent.resolveActivity(activity.packageManager) == null) {
            intent.component = ComponentName(
                "com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"
            )
        }
        startOrAppDetails(activity, intent)
    }

    /** 小米的应用权限编辑页 */
    fun goMiMainager(activity: Activity) {
        // The action, package extra and explicit component all point at the MIUI permission
        // editor. Where it does not resolve, the fallback page opens instead.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .putExtra("extra_pkgname", activity.packageName)
        intent.component = ComponentName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.PermissionsEditorActivity"
        )
        startOrAppDetails(activity, intent)
    }

    /** 系统悬浮窗权限页 */
    fun requestFloatPermission(activity: Activity) {
        // The package URI makes the overlay settings screen open on this app's entry.
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.packageName)
        )
        startOrAppDetails(activity, intent)
    }

    /**
     * The int-op overload of checkOpNoThrow is looked up by reflection. Any failure, such as the
     * method being absent, gives false.
     */
    private fun checkMiuiOp(context: Context, op: Int): Boolean {
        return try {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java
            )
            // Only MODE_ALLOWED counts, so any other mode returned, such as MODE_IGNORED or
            // MODE_DEFAULT, reads as not allowed.
            method.invoke(appOps, op, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            false
        }
    }

    /** vivo 权限管理的内容提供者；查不到时返回 null */
    private fun queryVivo(context: Context, table: String, column: String): Int? {
        return try {
            // Rows are filtered by this package name. A null cursor or no row gives null. A
            // missing column throws from getColumnIndexOrThrow, and that is turned into null as
            // well.
            context.contentResolver.query(
                Uri.parse("$VIVO_PROVIDER/$table"), null, "pkgname = ?",
                arrayOf(context.packageName), null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndexOrThrow(column)) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 厂商页面不存在时退回系统的应用详情页 */
    private fun startOrAppDetails(activity: Activity, intent: Intent) {
        try {
            // resolveActivity checks that an installed activity matches before starting, so a
            // missing vendor page does not throw ActivityNotFoundException.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
                return
            }
            activity.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.packageName)
                )
            )
        } catch (e: Exception) {
            // Errors are only printed; the caller gets no sign that nothing opened.
            e.printStackTrace()
        }
    }
}
