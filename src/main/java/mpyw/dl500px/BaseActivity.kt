/*
 * Gates each screen behind storage-write and internet permissions. onCreate shows the main layout,
 * then either runs the subclass's grantedAction or asks the user for whatever is still denied.
 * When the system reports back, the same check runs again, and any remaining denial shows a dialog
 * that finishes the activity.
 */
package mpyw.dl500px

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        when (isAllPermissionGranted()) {
            true -> grantedAction()
            false -> requestUngrantedPermissions()
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rechecks the live permission state instead of reading grantResults, so a partial grant
        // still ends in the denial dialog.
        when (isAllPermissionGranted()) {
            true -> grantedAction()
            false -> showFinishableMessage("Permission denied")
        }
    }
    abstract fun grantedAction()
    protected fun showFinishableMessage(message: String) {
        FinishableDialogFragment(message).show(getFragmentManager(), message)
    }
    protected fun getUngrantedPermissions() : Array<String> {
        val necessaryPermissions = arrayOf<String>(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.INTERNET
        )
        // Keeps only the permissions that are currently denied; with both granted the array is
        // empty, which isAllPermissionGranted treats as success.
        return necessaryPermissions
            .filter { checkSelfPermission(it) == PackageManager.PERMISSION_DENIED }
            .toTypedArray()
    }
    protected fun isAllPermissionGranted() : Boolean {
        return getUngrantedPermissions().size == 0
    }
    protected fun requestUngrantedPermissions() {
        // Passes request code 1, but onRequestPermissionsResult does not look at it.
        ActivityCompat.requestPermissions(this, getUngrantedPermissions(), 1)
    }
}
