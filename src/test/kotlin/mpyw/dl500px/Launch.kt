/*
 * Runs the app once under Robolectric as a manual driver, set up by system properties. Both
 * permissions are granted unless deny is true. With share set, a Site serves a folder and the
 * activity starts from a share intent; otherwise it starts from the launcher. The status text is
 * printed right after onCreate and again at the end. Any permission request is refused, then the
 * queued downloads are listed, any dialog is confirmed with OK, and the finishing state is
 * printed.
 */
package mpyw.dl500px

import android.app.DownloadManager
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Site

// The start: mvn -q test -Dtest=Launch [-Ddeny=true] [-Dshare=TEXT -Dsite=DIR]
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun run() {
        // With -Ddeny=true nothing is granted, so the activity's permission request stays pending
        // and is answered below.
        if (System.getProperty("deny") != "true") shadowOf(Host.app).grantPermissions(*Host.permissions)
        val share = System.getProperty("share")
        // The server starts only for a share run; without -Dsite it serves the current directory.
        val site = share?.let { Site(File(System.getProperty("site", "."))).apply { start() } }
        val status = { activity: BaseActivity -> println("Status text: " + activity.findViewById<TextView>(R.id.statusText).text) }
        val activity = Host.start(share?.let { Host.share(it) } ?: Host.launcher, status)
        shadowOf(activity).lastRequestedPermission?.let {
            println("Refused: " + it.requestedPermissions.joinToString())
            // Every entry is -1 (PERMISSION_DENIED), which refuses the whole request; settle then
            // lets the activity react.
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { -1 })
            Host.settle()
        }
        site?.stop()
        status(activity)
        val downloads = shadowOf(Host.app.getSystemService(DownloadManager::class.java))
        // Request ids are walked from 0 to requestCount - 1.
        for (id in 0L until downloads.requestCount) {
            val request = shadowOf(downloads.getRequest(id))
            println("Download queued: ${request.uri} title=${request.title} file=${request.destination} mime=${request.mimeType}")
        }
        Host.message()?.let {
            println("Dialog: $it; pressing OK")
            // ok settles after clicking, so the finishing flag printed next reflects the dialog's
            // close.
            Host.ok()
        }
        println("Activity finished: " + activity.isFinishing)
    }
}
