/*
 * Gathers the layout's view ids under one object, so the fragment, its listeners and the tests
 * look views up through the same names. Each constant is the R id of the same name, so renaming a
 * view in the layout means renaming it here.
 */
package app

import meteor.test.and.grade.internet.connection.speed.R

object ViewIds {
    const val locationPermissionSmallDialog = R.id.locationPermissionSmallDialog
    const val locationPermissionMapImage = R.id.locationPermissionMapImage
    const val locationSearchButton = R.id.locationSearchButton
    const val locateMeButton = R.id.locateMeButton
    const val locationSearchView = R.id.locationSearchView
    const val operatorContainer = R.id.operatorContainer
    const val operatorTextView = R.id.operatorTextView
    const val networkTypeTextView = R.id.networkTypeTextView
    const val coverageMapLegend = R.id.coverageMapLegend
    const val networkRadioGroup = R.id.networkRadioGroup
    const val checkBox2g = R.id.checkBox2g
    const val checkBox4g = R.id.checkBox4g
    const val infoIcon = R.id.infoIcon
    const val closeIcon = R.id.closeIcon
}
