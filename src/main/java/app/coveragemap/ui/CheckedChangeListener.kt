/*
 * Guards the filters dialog's two network type checkboxes. It writes each allowed change into the
 * shared settings and reports it to the view model, so the posted state always holds at least one
 * enabled type.
 */
package app.coveragemap.ui

import android.view.View
import android.widget.CompoundButton

import app.ViewIds
import app.coveragemap.model.NetworkFilterSettings

/**
 * Sets the 2G (index 0) or 4G (index 1) flag of the settings. At least one of the two stays
 * checked: unchecking the last one checks it again and reports the error.
 */
class CheckedChangeListener(
    private val index: Int,
    private val fragment: CoverageMapFragment,
    private val dialogView: View,
    private val settings: NetworkFilterSettings
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Finds the other box in the dialog. Index 0 checks against 4G, and any other index checks
        // against 2G.
        val other = dialogView.findViewById<CompoundButton>(if (index == 0) ViewIds.checkBox4g else ViewIds.checkBox2g)
        if (!isChecked && !other.isChecked) {
            // The settings are left untouched on this path, so the flag stays true as it was.
            button.isChecked = true
            fragment.viewModel().onUnselectedNetwork()
            return
        }
        if (index == 0) {
            settings.is2gEnabled = isChecked
        } else {
            settings.is4gEnabled = isChecked
        }
        // The same settings object is passed every time, so the state also carries earlier
        // changes, such as the chosen operator.
        fragment.viewModel().onNetworkFilterChanged(settings)
    }
}
