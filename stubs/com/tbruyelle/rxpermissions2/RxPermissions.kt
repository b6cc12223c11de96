// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.RxPermissions (the library is not
// served): checks with ContextCompat.checkSelfPermission, asks for the missing ones through the
// activity's permission request (ActivityResultRegistry + RequestMultiplePermissions) and emits the
// answers. As in the library, requestEach emits once per permission, requestEachCombined once for
// all, request once with true when all are granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions private constructor(private val activityOf: () -> FragmentActivity) {

    constructor(activity: FragmentActivity) : this({ activity })
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    fun requestEach(vararg permissions: String): Observable<Permission> =
        ask(permissions).flatMapIterable { it }

    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        ask(permissions).map { list ->
            Permission(
                list.joinToString(", ") { it.name },
                list.all { it.granted },
                list.any { it.shouldShowRequestPermissionRationale }
            )
        }

    fun request(vararg permissions: String): Observable<Boolean> =
        ask(permissions).map { list -> list.all { it.granted } }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activityOf(), permission) == PackageManager.PERMISSION_GRANTED

    /** One emission: the answers for all permissions, in order. */
    private fun ask(permissions: Array<out String>): Observable<List<Permission>> = Observable.create { emitter ->
        val activity = activityOf()
        // Every permission that is not granted is asked for, including ones revoked by policy,
        // which the library reports as denied without asking.
        val missing = permissions.filterNot { isGranted(it) }
        if (missing.isEmpty()) {
            emitter.onNext(permissions.map { Permission(it, true) })
            emitter.onComplete()
            return@create
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "rxpermissions#" + keys.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { answers ->
            launcher?.unregister()
            emitter.onNext(permissions.map { name ->
                if (answers[name] == true || isGranted(name)) Permission(name, true)
                else Permission(name, false, ActivityCompat.shouldShowRequestPermissionRationale(activity, name))
            })
            emitter.onComplete()
        }
        launcher.launch(missing.toTypedArray())
    }

    private companion object {
        val keys = AtomicInteger()
    }
}
