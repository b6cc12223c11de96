// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (not served): binds the
// stand-in camera's use cases to a lifecycle; they run while it is started.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {

    /** What getInstance returns: the provider, ready at once; listeners run on their executor. */
    class ProviderFuture internal constructor(private val provider: ProcessCameraProvider) {
        /**
         * Runs the listener at once; CameraX's future may complete later, once the provider has
         * initialised.
         */
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        fun get(): ProcessCameraProvider = provider
    }

    private class Binding(val owner: LifecycleOwner, val useCases: List<UseCase>) : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> useCases.forEach { it.onBind() }
                Lifecycle.Event.ON_STOP -> useCases.forEach { it.onUnbind() }
                Lifecycle.Event.ON_DESTROY -> instance.unbind(this)
                else -> {}
            }
        }
    }

    private val bindings = mutableListOf<Binding>()

    /**
     * The cameraSelector is ignored, while CameraX throws when no camera matches it.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val binding = Binding(lifecycleOwner, useCases.filterNotNull())
        bindings.add(binding)
        // Adding the observer replays ON_START when the owner is already started.
        lifecycleOwner.lifecycle.addObserver(binding)
        return Camera()
    }

    fun unbindAll() {
        bindings.toList().forEach { unbind(it) }
    }

    private fun unbind(binding: Binding) {
        binding.owner.lifecycle.removeObserver(binding)
        binding.useCases.forEach { it.onUnbind() }
        bindings.remove(binding)
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ProviderFuture = ProviderFuture(instance)
    }
}
