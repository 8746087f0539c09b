package mpyw.dl500px

import android.Manifest.permission.INTERNET
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import java.util.concurrent.FutureTask
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The host's part, played as Android would: the manifest picks the activity for an intent, and
// queued work (the AsyncTask's thread, then the main looper) runs to its end.
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    val permissions = arrayOf(WRITE_EXTERNAL_STORAGE, INTERNET)
    val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName).putExtra(Intent.EXTRA_TEXT, text)

    // created sees the activity once onCreate has run, before it comes to the front; then queued work runs.
    fun start(intent: Intent, created: (BaseActivity) -> Unit = {}): BaseActivity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name) as Class<BaseActivity>
        val controller = Robolectric.buildActivity(type, intent).create()
        created(controller.get())
        return controller.start().postCreate(null).resume().visible().get().also { settle() }
    }

    fun settle() {
        FutureTask<Unit> {}.also { AsyncTask.SERIAL_EXECUTOR.execute(it) }.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    fun ok() {
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun message() = dialog()?.let { shadowOf(it).message.toString() }
}
