// Stand-in for CameraX's androidx.camera.core.Camera (not served): what bindToLifecycle returns.
package androidx.camera.core

class Camera internal constructor()
