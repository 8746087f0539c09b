/*
 * Handles plain-text share intents that carry a 500px photo page link. Once permissions are
 * granted, it fetches the page off the UI thread with Jsoup, reads the Open Graph image and title
 * tags, and queues the image with the system DownloadManager into the public Downloads folder.
 * Status text is shown while the fetch runs and is cleared on either outcome. Failures and
 * unusable input end in a dialog that closes the activity, while success finishes it right after
 * enqueuing.
 */
package mpyw.dl500px

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import java.io.IOException
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class IntentActivity : BaseActivity() {
    override fun grantedAction() {
        // Anything other than a text/plain ACTION_SEND is rejected, including a launch with no
        // share intent.
        if (intent.action != Intent.ACTION_SEND || intent.type != "text/plain") {
            showFinishableMessage("Unexpected action")
            return
        }
        val sharedURLString = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
        if ("^https://500px.com/photo/\\d++$".toRegex().matches(sharedURLString)) {
            object : SafeAsyncTask<String, Document>() {
                override fun onPreExecute() {
                    super.onPreExecute()
                    findViewById<TextView>(R.id.statusText).text = "Starting download..."
                }
                @Throws(IOException::class)
                override fun doTask(vararg params: String): Document {
                    return Jsoup.connect(params[0]).get()
                }
                override fun fail(e: Exception) {
                    findViewById<TextView>(R.id.statusText).text = ""
                    showFinishableMessage(e.message ?: "${e::class} thrown")
                }
                override fun done(document: Document) {
                    findViewById<TextView>(R.id.statusText).text = ""
                    // Jsoup returns an empty string when no og:image tag has a content attribute,
                    // and the check below treats that as no image.
                    val imageURLString = document.select("meta[property='og:image']")?.attr("content")
                    if (imageURLString == null || imageURLString.isEmpty()) {
                        showFinishableMessage("Image not found")
                        return
                    }
                    // Falls back to "photo" when the og:title content is empty.
                    val title: String = document.select("meta[property='og:title']")?.attr("content")?.ifEmpty { null } ?: "photo"
                    // Dots and whitespace become underscores and slashes become hyphens, so "A.
                    // b/c" becomes "A__b-c.jpg".
                    val filename: String = "[.\\s]".toRegex().replace(title, "_").replace("/".toRegex(),"-") + ".jpg"
                    val request = DownloadManager.Request(Uri.parse(imageURLString)).apply {
                        setTitle(title)
                        allowScanningByMediaScanner()
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                        setVisibleInDownloadsUi(true)
                        setMimeType("image/jpeg")
                    }
                    val downloadManager : DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    downloadManager.enqueue(request)
                    // Closes the activity once the request is queued; the DownloadManager carries
                    // on with the transfer and notifies on completion.
                    finish()
                }
            }.execute(sharedURLString)
        } else {
            showFinishableMessage("Unsupported URL")
        }
    }
}
