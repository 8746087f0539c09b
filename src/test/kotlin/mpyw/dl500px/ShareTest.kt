/*
 * Drives share intents against a Site that serves a temporary folder. Before each test, both
 * permissions are granted and two pages are written: photo/1 with an image and a title, and
 * photo/2 with only a title. The server is stopped after each test. One test checks every field of
 * the queued download. The other walks each failure path to its message and checks that nothing
 * was queued.
 */
package mpyw.dl500px

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Site

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * The annotation goes on the getter because JUnit needs a public member, and the Kotlin
     * backing field is private.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var site: Site

    @Before
    fun startSite() {
        shadowOf(Host.app).grantPermissions(*Host.permissions)
        // The request path /photo/1 maps to this file, folder/photo/1.
        File(folder.newFolder("photo"), "1").writeText("""<meta property="og:image" content="https://500px.com/1.jpg">
            <meta property="og:title" content="My pic. v2/3">""")
        // The photo folder already exists from newFolder, so writing this file works.
        File(folder.root, "photo/2").writeText("""<meta property="og:title" content="No image">""")
        site = Site(folder.root).apply { start() }
    }

    @After
    fun stopSite() = site.stop()

    private fun share(text: String) = Host.start(Host.share(text))

    private val downloads get() = shadowOf(Host.app.getSystemService(DownloadManager::class.java))

    @Test
    fun photoLinkQueuesItsImageAndCloses() {
        val activity = share("https://500px.com/photo/1")
        // Id 0 is the first request queued in this test.
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(Uri.parse("https://500px.com/1.jpg"), request.uri)
        assertEquals("My pic. v2/3", request.title)
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The expected file name turns the title "My pic. v2/3" into "My_pic__v2-3.jpg": each
        // space and dot becomes "_", the slash becomes "-", and ".jpg" is added, under the public
        // Downloads directory.
        assertEquals(Uri.fromFile(File(downloadDir, "My_pic__v2-3.jpg")), request.destination)
        assertEquals("image/jpeg", request.mimeType)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherSharesEndInTheirMessages() {
        // This targets IntentActivity directly with an image type instead of text.
        Host.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(Host.app, IntentActivity::class.java))
        assertEquals("Unexpected action", Host.message())
        // "1x" is not all digits after /photo/.
        share("https://500px.com/photo/1x")
        assertEquals("Unsupported URL", Host.message())
        // No file exists at photo/3, so the Site answers 404.
        share("https://500px.com/photo/3")
        assertEquals("HTTP error fetching URL. Status=404, URL=[https://500px.com/photo/3]", Host.message())
        share("https://500px.com/photo/2")
        // Page 2 has a title but no og:image.
        assertEquals("Image not found", Host.message())
        // None of the four shares queued a download.
        assertEquals(0, downloads.requestCount)
    }
}
