/*
 * Drives the coverage map screen end to end under Robolectric. Each test starts WelcomeActivity
 * through the real Koin graph, acts through views, shadowed system services or permission results,
 * and then checks the views and the view model. Shadows replace the location manager, geocoder,
 * subscription manager, toasts and started activities. The main looper is advanced by hand, so
 * posted states and animations finish before any assertion.
 */
package app.coveragemap.ui

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SearchView
import android.widget.TextView

import app.ViewIds
import app.coveragemap.data.NetworkFilterStore
import app.coveragemap.model.NetworkFilterSettings

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast

import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CoverageMapFragmentTest {

    /**
     * The application under test. Its shadow grants permissions, and its system services are the
     * same ones App hands to Koin.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The pair Allow must request, in this order; the first test compares the requested list
     * exactly.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    private lateinit var activity: WelcomeActivity
    private lateinit var fragment: CoverageMapFragment

    @After
    fun tearDown() {
        // Clears the global Koin context, because starting Koin again for the next test would
        // throw otherwise.
        stopKoin()
    }

    private fun start() {
        // setup() runs create, start, resume and visible, so the fragment's view exists
        // afterwards.
        activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.coverageMapContainer) as CoverageMapFragment
        // Lets the first states and their animations settle before any test acts.
        idle()
    }

    /**
     * Runs everything due on the main looper within one second of paused time, including Handler
     * posts and animator frames.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    private fun click(id: Int) {
        view(id).performClick()
        idle()
    }

    private fun sendPermissionsResult(vararg results: Int) {
        // Answers the activity's last request with its code and permissions. Results use 0 for
        // PERMISSION_GRANTED and -1 for PERMISSION_DENIED.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    private fun simulatedLocationReachesViewModel(): Boolean {
        // Feeds one fix through the shadowed LocationManager. The result is true only if the view
        // model then holds that fix, checked by its latitude.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        idle()
        return fragment.viewModel().location?.latitude == 48.85
    }

    @Test
    fun startWithoutPermissionShowsPromptWhoseButtonsRequestOrClose() {
        start()
        assertEquals(View.VISIBLE, view(ViewIds.locationPermissionSmallDialog).visibility)
        assertEquals(View.VISIBLE, view(ViewIds.locationPermissionMapImage).visibility)

        // Allow leads to a runtime request for exactly coarse and fine location.
        click(R.id.allowButton)
        assertEquals(locationPermissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // Closing the prompt hides both the small dialog and the map image.
        click(R.id.permissionCloseIcon)
        assertEquals(View.GONE, view(ViewIds.locationPermissionSmallDialog).visibility)
        assertEquals(View.GONE, view(ViewIds.locationPermissionMapImage).visibility)
    }

    @Test
    fun startWithPermissionHidesPromptAndStartsUpdates() {
        // Granting before start means the screen opens with updates running and no prompt.
        shadowOf(app).grantPermissions(*locationPermissions)
        start()
        assertEquals(View.GONE, view(ViewIds.locationPermissionSmallDialog).visibility)
        assertTrue(simulatedLocationReachesViewModel())
    }

    @Test
    fun grantedResultStartsUpdatesSlidesPromptAndAsksForBackgroundLocation() {
        start()
        click(R.id.allowButton)
        // The shadow grants are set to match the (0, 0) result, so later checks against live
        // grants agree with it.
        shadowOf(app).grantPermissions(*locationPermissions)
        sendPermissionsResult(0, 0)

        assertTrue(simulatedLocationReachesViewModel())
        val prompt = view(ViewIds.locationPermissionSmallDialog)
        // The height must be positive, or the translation checks below would pass at 0 without
        // proving anything.
        assertTrue(prompt.height > 0)
        // A granted result slides both the prompt and the search button up by the prompt's height.
        assertEquals(-prompt.height.toFloat(), prompt.translationY)
        assertEquals(-prompt.height.toFloat(), view(ViewIds.locationSearchButton).translationY)
        // Background location is still missing, so its request dialog was built and shown.
        val dialog = fragment.backgroundLocationPermissionDialog!!
        assertTrue(dialog.isShowing)

        // The dismiss button closes the dialog through the fragment's field.
        dialog.findViewById<View>(R.id.dismissButton)!!.performClick()
        assertFalse(dialog.isShowing)
        // With the permissions held, Allow reports them granted without asking.
        click(R.id.allowButton)
        // Asking again shows the same dialog instance instead of building a new one.
        assertSame(dialog, fragment.backgroundLocationPermissionDialog)
        assertTrue(dialog.isShowing)

        // The other button opens this app's details page in system settings, and the prompt ends
        // up hidden.
        dialog.findViewById<View>(R.id.iAmInButton)!!.performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        assertEquals(View.GONE, prompt.visibility)
    }

    @Test
    fun backgroundLocationHeldSkipsItsRequest() {
        start()
        click(R.id.allowButton)
        // Background location is granted too, so its request is skipped and the dialog field stays
        // null.
        shadowOf(app).grantPermissions(*locationPermissions, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        sendPermissionsResult(0, 0)
        assertEquals(null, fragment.backgroundLocationPermissionDialog)
    }

    @Test
    fun deniedResultShiftsMapImageDown() {
        start()
        click(R.id.allowButton)
        // Only the second result is denied, and that alone leads to ShiftMapUi.
        sendPermissionsResult(0, -1)
        val image = view(ViewIds.locationPermissionMapImage)
        assertTrue(image.height > 0)
        // The map image moves down by its own height. No updates run, so the fix is not received.
        assertEquals(image.height.toFloat(), image.translationY)
        assertFalse(simulatedLocationReachesViewModel())
    }

    @Test
    fun searchShowsGeocoderResultsAndSelectsOne() {
        start()
        // The Koin single is the same geocoder the view model was built with, so its shadow
        // answers the screen's searches.
        val geocoder = shadowOf(GlobalContext.get().get<Geocoder>())
        // Every lookup now answers with this one address, whose first line becomes the result's
        // name.
        geocoder.setFromLocation(listOf(Address(Locale.FRANCE).apply { setAddressLine(0, "Paris, France") }))
        // Opening search shows the card, hides the button, disables the operator filters, and
        // focuses the field once the card's animation ends.
        click(ViewIds.locationSearchButton)
        val card = view(ViewIds.locationSearchView)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(View.GONE, view(ViewIds.locationSearchButton).visibility)
        assertFalse(view(ViewIds.operatorContainer).isEnabled)
        assertTrue(view(R.id.searchField).hasFocus())

        (view(R.id.searchField) as SearchView).setQuery("Paris", true)
        // One address gives one list item, whose text comes from SearchResult.toString.
        idle()
        val list = view(R.id.searchResults) as ListView
        assertEquals(1, list.adapter.count)
        assertEquals("Paris, France", list.adapter.getItem(0).toString())

        // Picking the result shows its name in a toast and closes the search, which restores the
        // button and the filters.
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals("Paris, France", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, card.visibility)
        assertEquals(View.VISIBLE, view(ViewIds.locationSearchButton).visibility)
        assertTrue(view(ViewIds.operatorContainer).isEnabled)

        click(ViewIds.locationSearchButton)
        // With the shadow set to fail, the next query's error message reaches the screen as a
        // toast.
        geocoder.setErrorMessage("Geocoder unavailable")
        (view(R.id.searchField) as SearchView).setQuery("Lyon", true)
        idle()
        assertEquals("Geocoder unavailable", ShadowToast.getTextOfLatestToast())
        click(R.id.searchCloseButton)
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun filtersDialogRestoresAndChangesTheSettings() {
        val subscriptions = app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // Two active subscriptions give two operators: North with id "20810" and South with id
        // "20820".
        shadowOf(subscriptions).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("208").setMnc("10").setCarrierName("North").buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("208").setMnc("20").setCarrierName("South").buildSubscriptionInfo()
        )
        val store = GlobalContext.get().get<NetworkFilterStore>()
        // Saved before start, so the dialog opens with South selected and only 2G checked.
        store.filterSettings = NetworkFilterSettings("20820", "South", true, false)
        start()

        click(ViewIds.operatorContainer)
        val dialog = fragment.filtersDialog
        assertTrue(dialog.isShowing)
        val radios = dialog.findViewById<RadioGroup>(ViewIds.networkRadioGroup)!!
        // One radio per operator, and the stored operator id checks South.
        assertEquals(2, radios.childCount)
        assertEquals("South", (radios.findViewById<RadioButton>(radios.checkedRadioButtonId)).text)
        val box2g = dialog.findViewById<CompoundButton>(ViewIds.checkBox2g)!!
        val box4g = dialog.findViewById<CompoundButton>(ViewIds.checkBox4g)!!
        assertTrue(box2g.isChecked)
        assertFalse(box4g.isChecked)
        // The screen's operator and network type labels follow each filter change.
        val operatorText = view(ViewIds.operatorTextView) as TextView
        val networkText = view(ViewIds.networkTypeTextView) as TextView
        assertEquals("South", operatorText.text.toString())

        // Choosing North and checking 4G both go through the shared settings. The stored value
        // then matches field by field, because data classes compare that way.
        radios.getChildAt(0).performClick()
        box4g.performClick()
        idle()
        assertEquals("North", operatorText.text.toString())
        assertEquals("2G + 4G", networkText.text.toString())
        assertEquals(NetworkFilterSettings("20810", "North", true, true), store.filterSettings)

        // Unchecking 2G leaves only 4G. Unchecking 4G would then leave nothing, so its box is
        // checked again, the error toast appears, and the label still reads "4G".
        box2g.performClick()
        box4g.performClick()
        idle()
        assertTrue(box4g.isChecked)
        assertEquals(app.getString(R.string.coverage_map_unselected_network_type_error), ShadowToast.getTextOfLatestToast())
        assertEquals("4G", networkText.text.toString())

        // The info icon explains the filters in a toast. The close icon leads to Dismiss, which
        // closes the dialog.
        dialog.findViewById<View>(ViewIds.infoIcon)!!.performClick()
        assertEquals(app.getString(R.string.coverage_map_network_filter_info), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(ViewIds.closeIcon)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
    }
}
