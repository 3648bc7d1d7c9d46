/*
 * Shows a modal dialog that asks for location access and passes its two buttons to the hosting
 * context, which must implement LocationSettingInteraction. The link to the host is set in
 * onAttach and cleared in onDetach.
 */
package `in`.braderel.sdk.location

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import `in`.braderel.sdk.R

internal class LocationSettingFragment : AppCompatDialogFragment() {
    private var interaction: LocationSettingInteraction? = null

    /**
     * The positive button asks the host to open settings and the negative button asks it to exit.
     * After detach the safe calls do nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(android.R.string.dialog_alert_title)
            .setMessage(R.string.need_location_access)
            .setPositiveButton(R.string.ok) { _, _ ->
                interaction?.launchSettings()
            }
            .setNegativeButton(R.string.exit) { _, _ ->
                interaction?.exit()
            }
            .create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException at once when the host does not implement the interface, so the
        // buttons always have a target while the fragment is attached.
        interaction = context as? LocationSettingInteraction
            ?: throw RuntimeException("$context not implemented LocationSettingInteraction")
    }

    override fun onDetach() {
        interaction = null
        super.onDetach()
    }

    companion object {
        private const val TAG = "LocationSettingFragment"
    }
}
