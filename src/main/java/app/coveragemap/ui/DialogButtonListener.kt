/*
 * Routes the background permission dialog's buttons. Closing goes straight through the fragment's
 * field, and opening settings goes through the view model.
 */
package app.coveragemap.ui

import android.view.View

/**
 * The background permission dialog's buttons: 0 dismisses it, 1 ("I'm in") opens the app's
 * settings.
 */
class DialogButtonListener(private val index: Int, private val fragment: CoverageMapFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        if (index == 0) {
            // When the fragment holds no dialog, this call does nothing.
            fragment.backgroundLocationPermissionDialog?.dismiss()
        } else {
            // Every index other than 0 takes this branch.
            fragment.viewModel().onOpenAppSettingsClicked()
        }
    }
}
