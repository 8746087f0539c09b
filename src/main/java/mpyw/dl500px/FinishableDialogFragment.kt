/*
 * Shows a message dialog whose OK button or cancellation closes the hosting activity. The message
 * is stored in the arguments bundle under "message", so the dialog can still read it when the
 * framework rebuilds the fragment with the no-argument constructor.
 */
package mpyw.dl500px

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle

class FinishableDialogFragment() : DialogFragment() {
    constructor(message: String) : this() {
        val args : Bundle = Bundle()
        args.putString("message", message)
        setArguments(args)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(getActivity()).run {
            setMessage(getArguments().getString("message"))
            setPositiveButton("OK") { _, _ -> getActivity().finish() }
            create()
        }
    }
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        getActivity().finish()
    }
}
