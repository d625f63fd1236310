/*
 * Plain data passed between the filter store, the view model, the states and the filters dialog.
 */
package app.coveragemap.model

/**
 * The map's filters: the operator and the network types shown. The listeners of the filters
 * dialog change them in place.
 */
data class NetworkFilterSettings(
    var operatorId: String?,
    var operatorName: String?,
    var is2gEnabled: Boolean,
    var is4gEnabled: Boolean
) {
    /**
     * Names the enabled types. Both enabled gives "2G + 4G", only 4G gives "4G", and neither gives
     * an empty string.
     */
    val networkTypeName: String
        get() = listOfNotNull("2G".takeIf { is2gEnabled }, "4G".takeIf { is4gEnabled }).joinToString(" + ")
}

/**
 * An operator of one of the device's active subscriptions; the id is its MCC and MNC.
 */
data class OperatorNetwork(val id: String, val name: String)

/**
 * A place found by the location search. The result list shows its name.
 */
data class SearchResult(val name: String?) {
    /**
     * A null name shows in the list as the text "null".
     */
    override fun toString() = name.toString()
}
