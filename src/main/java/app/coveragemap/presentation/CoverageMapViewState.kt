/*
 * Lists every state the coverage map view model posts. Objects stand for one-step UI actions, such
 * as showing or hiding the prompt, search and dialogs. Data classes carry search results, an error
 * message, or the filter settings together with the operators to offer.
 */
package app.coveragemap.presentation

import app.coveragemap.model.NetworkFilterSettings
import app.coveragemap.model.OperatorNetwork
import app.coveragemap.model.SearchResult
import app.mvi.base.ViewState

sealed class CoverageMapViewState : ViewState {
    object Initial : CoverageMapViewState()
    object Idle : CoverageMapViewState()
    object ShowLocationPermission : CoverageMapViewState()
    object RequestLocationPermission : CoverageMapViewState()
    object HideMapUi : CoverageMapViewState()
    object ShiftMapUi : CoverageMapViewState()
    object BackgroundPermissionRequest : CoverageMapViewState()
    object OpenAppSettings : CoverageMapViewState()
    object Close : CoverageMapViewState()
    object ShowLocationSearch : CoverageMapViewState()
    object HideLocationSearch : CoverageMapViewState()
    data class SearchResults(val results: List<SearchResult>) : CoverageMapViewState()
    data class LocationSelected(val result: SearchResult) : CoverageMapViewState()
    /**
     * The message is null when the geocoder gives none.
     */
    data class ShowError(val message: String?) : CoverageMapViewState()
    /**
     * settings is the object that the dialog's listeners later change in place. operators come
     * from the active subscriptions.
     */
    data class ShowNetworkFilters(val settings: NetworkFilterSettings, val operators: List<OperatorNetwork>) : CoverageMapViewState()
    data class NetworkFilterChanged(val settings: NetworkFilterSettings) : CoverageMapViewState()
    object UnselectedNetworkError : CoverageMapViewState()
    object Dismiss : CoverageMapViewState()
}
