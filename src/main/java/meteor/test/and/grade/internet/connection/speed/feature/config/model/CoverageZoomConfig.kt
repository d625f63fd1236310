package meteor.test.and.grade.internet.connection.speed.feature.config.model

/**
 * The coverage map's zoom levels.
 */
data class CoverageZoomConfig(
    val defaultZoom: Int,
    val minZoom: Int,
    val maxZoom: Int,
    val networkRankMinZoom: Int,
    val networkRankMaxZoom: Int
)
