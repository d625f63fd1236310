/*
 * Small listeners for the coverage map's animations and its filters dialog. Each acts through the
 * fragment's view or viewModel(). Apart from NetworkRadioListener's settings object, which it
 * shares with the dialog and the checkbox listeners, none keeps state of its own.
 */
package app.coveragemap.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import app.ViewIds
import app.coveragemap.model.NetworkFilterSettings
import app.coveragemap.model.OperatorNetwork

import meteor.test.and.grade.internet.connection.speed.R

/** Hides the search button once it has shrunk. */
class FabHideListener(private val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // fragment.view is null once the view is destroyed; the ?. calls then skip the update
        // instead of throwing.
        fragment.view?.findViewById<View>(ViewIds.locationSearchButton)?.visibility = View.GONE
    }
}

/** Gives the search field the focus once the search card has flipped in. */
class SearchCardShowListener(private val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Handles a missing view the same way as FabHideListener.
        fragment.view?.findViewById<View>(R.id.searchField)?.requestFocus()
    }
}

/** Explains the network filters. */
object InfoIconListener : View.OnClickListener {
    override fun onClick(view: View) {
        // Takes the context from the clicked view, so it needs no fragment.
        Toast.makeText(view.context, R.string.coverage_map_network_filter_info, Toast.LENGTH_LONG).show()
    }
}

/**
 * Leaves closing to the view model, which answers with Dismiss.
 */
class CloseIconListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.viewModel().onFiltersClosed()
}

/** Makes the checked operator the one in the settings. */
class NetworkRadioListener(
    private val fragment: CoverageMapFragment,
    private val settings: NetworkFilterSettings
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The checked button's tag must hold its OperatorNetwork, because the cast throws on any
        // other tag. Checking North with id "20810" sets operatorId to "20810" and operatorName to
        // "North".
        val operator = group.findViewById<View>(checkedId).tag as OperatorNetwork
        settings.operatorId = operator.id
        settings.operatorName = operator.name
        // Only the operator fields change here, so the 2G and 4G flags set by the checkbox
        // listeners are kept.
        fragment.viewModel().onNetworkFilterChanged(settings)
    }
}
