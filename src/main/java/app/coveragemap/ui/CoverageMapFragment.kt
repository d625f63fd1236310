/*
 * Hosts the coverage map screen. It wires each view's click or search query to one view model
 * method, and the view model answers with states that drive the permission prompt, the search
 * card, the filters dialog and the map. Koin supplies the permission checker, the filter store and
 * the view model. The map itself arrives asynchronously in mapDelegate. The helper methods below
 * hide or move views and close dialogs, and the listeners in this package reach back through
 * viewModel() and the public dialog fields.
 */
package app.coveragemap.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.SearchView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import app.ViewIds
import app.coveragemap.data.NetworkFilterStore
import app.coveragemap.data.PermissionChecker
import app.coveragemap.model.SearchResult
import app.coveragemap.presentation.CoverageMapViewModel
import app.coveragemap.presentation.CoverageMapViewState
import app.mvi.base.BaseMapFragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment

import meteor.test.and.grade.internet.connection.speed.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CoverageMapFragment : BaseMapFragment<CoverageMapViewModel, CoverageMapViewState>() {

    val layoutId = R.layout.fragment_coverage_map

    /**
     * by inject() resolves on first access from appModule, where both the checker and the store
     * are singles shared app-wide.
     */
    val permissionChecker: PermissionChecker by inject()

    val networkFilterStore: NetworkFilterStore by inject()

    /**
     * Created on first use, which needs an attached context. The result list reads its items from
     * this adapter.
     */
    val searchViewAdapter by lazy { ArrayAdapter<SearchResult>(requireContext(), android.R.layout.simple_list_item_1) }

    /**
     * A getter, so every read resolves the color again against the current context.
     */
    val colorStateList get() = ContextCompat.getColorStateList(requireContext(), R.color.colorPrimaryDark)

    /**
     * A getter, so every read gets a new params instance.
     */
    val radioButtonLayoutParams get() = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * lateinit: reading it before it is assigned throws, which is why dismissDialogs checks
     * isInitialized.
     */
    lateinit var filtersDialog: AlertDialog

    /**
     * Null until the background permission dialog is first built. DialogButtonListener dismisses
     * the dialog through this field.
     */
    var backgroundLocationPermissionDialog: AlertDialog? = null

    /** The map, once the map fragment hands it over. */
    var mapDelegate: GoogleMap? = null

    /**
     * getViewModel returns the view model kept for this fragment, so repeated calls from the
     * listeners reach the same instance.
     */
    fun viewModel(): CoverageMapViewModel = getViewModel()

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Read once, so every click lambda below talks to the same instance.
        val viewModel = viewModel()
        view.findViewById<View>(R.id.allowButton).setOnClickListener { viewModel.onAllowClicked() }
        view.findViewById<View>(R.id.permissionCloseIcon).setOnClickListener { viewModel.onPermissionPromptClosed() }
        view.findViewById<View>(ViewIds.locationSearchButton).setOnClickListener { viewModel.onSearchClicked() }
        view.findViewById<View>(ViewIds.operatorContainer).setOnClickListener {
            // Reads the stored settings at click time, so the dialog opens with what was last
            // saved.
            viewModel.onOperatorClicked(networkFilterStore.filterSettings)
        }
        view.findViewById<SearchView>(R.id.searchField).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.onSearchSubmitted(query)
                // Returning true marks the submit as handled, so SearchView skips its default
                // action.
                return true
            }

            // Typing alone triggers nothing; only a submit starts a search.
            override fun onQueryTextChange(text: String) = false
        })
        view.findViewById<ListView>(R.id.searchResults).apply {
            adapter = searchViewAdapter
            // The clicked position indexes the adapter, and !! expects an item at every position
            // the list shows.
            setOnItemClickListener { _, _, position, _ -> viewModel.onSearchResultClicked(searchViewAdapter.getItem(position)!!) }
        }
        view.findViewById<View>(R.id.searchCloseButton).setOnClickListener { viewModel.onSearchClosed() }
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { mapDelegate = it }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code and permission names are not used; only the grant results reach the
        // view model.
        viewModel().onPermissionsResult(grantResults)
    }

    fun showMessage(message: String?) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Hides the search card and brings back the search button and the operator filters.
     */
    fun hideLocationSearch() {
        // Hides the card, re-enables the operator filters, then shows the button and animates it
        // back to full size and opacity. setListener(null) drops any end listener left on the
        // button's animator, so that listener does not fire when this animation ends.
        requireView().findViewById<View>(ViewIds.locationSearchView).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.operatorContainer).isEnabled = true
        requireView().findViewById<View>(ViewIds.locationSearchButton).apply { visibility = View.VISIBLE }
            .animate().scaleX(1F).scaleY(1F).alpha(1F).setListener(null)
    }

    fun hideLocationPermissionPrompt() {
        requireView().findViewById<View>(ViewIds.locationPermissionSmallDialog).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.locationPermissionMapImage).visibility = View.GONE
    }

    fun translateVertically(view: View, offset: Float) {
        // Animates to an absolute translationY and does not add to the current one. For example,
        // minus the view's height slides it up by exactly its height.
        view.animate().translationY(offset)
    }

    /**
     * Closes the filters dialog.
     */
    fun dismissDialogs() {
        // If no filters dialog was ever built, there is nothing to dismiss, and reading the field
        // would throw.
        if (::filtersDialog.isInitialized) {
            filtersDialog.dismiss()
        }
    }
}
