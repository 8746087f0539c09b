/*
 * Checks a start from the launcher. With both permissions granted, the how-to dialog appears, and
 * either OK or cancel finishes the activity. Without them, both are requested under code 1. A
 * partial grant ends in "Permission denied", and a later full grant on the same activity leads to
 * the how-to dialog.
 */
package mpyw.dl500px

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val message = "Please launch via 500px sharing menu"

    @Test
    fun launcherShowsHowToUseAndOkOrBackCloses() {
        shadowOf(Host.app).grantPermissions(*Host.permissions)
        val activity = Host.start(Host.launcher)
        assertEquals(message, Host.message())
        Host.ok()
        assertTrue(activity.isFinishing)
        // A fresh activity is needed because the first is already finishing; cancel acts like
        // Back.
        val other = Host.start(Host.launcher)
        Host.dialog()!!.cancel()
        Host.settle()
        assertTrue(other.isFinishing)
    }

    @Test
    fun missingPermissionsAreRequestedAndOnlyAFullGrantGoesOn() {
        // No grant is made here, so starting must raise the request.
        val activity = Host.start(Host.launcher)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertArrayEquals(Host.permissions, request.requestedPermissions)
        // Only INTERNET is granted, which keeps the shadow's state in line with the results {-1,
        // 0} passed next.
        shadowOf(Host.app).grantPermissions(Host.permissions[1])
        activity.onRequestPermissionsResult(1, Host.permissions, intArrayOf(-1, 0))
        Host.settle()
        assertEquals("Permission denied", Host.message())
        shadowOf(Host.app).grantPermissions(*Host.permissions)
        activity.onRequestPermissionsResult(1, Host.permissions, intArrayOf(0, 0))
        Host.settle()
        // message reads the latest dialog, so it sees the one shown after the second result.
        assertEquals(message, Host.message())
    }
}
