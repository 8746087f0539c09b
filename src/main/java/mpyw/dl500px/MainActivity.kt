/*
 * Once permissions are granted, only shows a dialog pointing users to sharing.
 */
package mpyw.dl500px

class MainActivity : BaseActivity() {
    override fun grantedAction() {
        showFinishableMessage("Please launch via 500px sharing menu")
    }
}
