/*
 * Turns view states from a view model into changes on the coverage-map screen. onViewCreated
 * attaches a LiveData observer bound to the view's lifecycle, then pushes Initial and may start
 * location updates. The observer matches each state and then animates views, refills the search
 * adapter, builds the network-filter or background-permission dialog, requests location permission
 * or opens the app settings screen. onCreateView and onViewCreated cast the fragment to
 * CoverageMapFragment and use the layout, widgets, dialogs, stores and helpers held there. Because
 * of that cast, only that subclass works.
 */
package app.mvi.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import app.ViewIds
import app.coveragemap.presentation.CoverageMapViewState
import app.coveragemap.ui.CheckedChangeListener
import app.coveragemap.ui.CloseIconListener
import app.coveragemap.ui.CoverageMapFragment
import app.coveragemap.ui.DialogButtonListener
import app.coveragemap.ui.FabHideListener
import app.coveragemap.ui.InfoIconListener
import app.coveragemap.ui.NetworkRadioListener
import app.coveragemap.ui.SearchCardShowListener
import app.util.DimensionUtils

import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.lang.reflect.InvocationTargetException

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.helper.PermissionHelper

/**
 * The type parameters are not read here. Any subclass other than CoverageMapFragment fails with
 * ClassCastException at the casts in onCreateView and onViewCreated.
 */
abstract class BaseMapFragment<VM : BaseViewModel<VS>, VS : ViewState> : Fragment() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // The layout comes from the subclass. It is inflated without attaching, since the fragment
        // framework adds the returned view to the container itself.
        return inflater.inflate((this as CoverageMapFragment).layoutId, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val fragment = this as CoverageMapFragment
        val liveData = fragment.viewModel().state
        // The view lifecycle owner is set once onCreateView returns a view, so it is non-null
        // here. Observing with it removes the observer at onDestroyView, and a recreated view
        // registers a fresh one.
        val owner = viewLifecycleOwnerLiveData.value
            ?: throw IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()")
        liveData.observe(owner, Observer<CoverageMapViewState> { state ->
            when (val viewState = state) {
                CoverageMapViewState.Initial -> {
                    Toast.makeText(requireContext(), "Display Initial State", Toast.LENGTH_SHORT).show()


                    // Initial resets the permission prompt: both views are hidden, and the map
                    // image stays clickable but has no listener.
                    requireView().findViewById<View>(ViewIds.locationPermissionSmallDialog).visibility = View.GONE
                    requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage).visibility = View.GONE
                    requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage).isClickable = true
                    requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage).setOnClickListener(null)
                }
                CoverageMapViewState.ShowLocationSearch -> {
                    //Minimize FAB
                    requireView().findViewById<FloatingActionButton>(ViewIds.locationSearchButton).animate()
                        .scaleX(0F)
                        .scaleY(0F)
                        .alpha(0F)
                        .setDuration(400)
                        .setListener(FabHideListener(fragment))
                    // Disabling the operator container keeps it from taking input while the search
                    // card is open.
                    requireView().findViewById<RelativeLayout>(ViewIds.operatorContainer).isEnabled = false
                    requireView().findViewById<SearchCardView>(ViewIds.locationSearchView).visibility = View.VISIBLE
                    // The card starts edge-on at -90 degrees. With a 200 ms delay and 200 ms
                    // duration it turns flat between 200 and 400 ms, so it ends at the same moment
                    // as the 400 ms FAB shrink.
                    requireView().findViewById<SearchCardView>(ViewIds.locationSearchView).rotationX = -90f
                    requireView().findViewById<SearchCardView>(ViewIds.locationSearchView).animate()
                        .rotationX(0f)
                        .setDuration(200)
                        .setStartDelay(200)
                        .setListener(SearchCardShowListener(fragment))
                }
                is CoverageMapViewState.ShowError -> {
                    fragment.showMessage(viewState.message)
                }
                CoverageMapViewState.RequestLocationPermission -> {
                    val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

                    // If the checker reports both permissions held, no request is made and the
                    // view model gets an empty result array instead.
                    if (!fragment.permissionChecker.hasPermissions(*permissions)) {
                        val rationale: String? = getString(R.string.missing_location_permissions_rationale_label)
                        val helper = PermissionHelper.newInstance(fragment)
                        val rationaleText = rationale ?: helper.context.getString(pub.devrel.easypermissions.R.string.rationale_ask)
                        val positiveText = helper.context.getString(android.R.string.ok)
                        val negativeText = helper.context.getString(android.R.string.cancel)
                        // If the permissions are already held at this point, the code dispatches
                        // the same callbacks EasyPermissions gives the host after a grant, using
                        // request code 10.
                        if (EasyPermissions.hasPermissions(helper.context, *permissions)) {
                            // Permissions are already held: report all of them as granted to the host
                            val host = helper.host
                            // Every entry is set to PERMISSION_GRANTED, so in the split below all
                            // permissions land in granted and denied stays empty. Only
                            // onPermissionsGranted is called, and the annotated methods then run.
                            val grantResults = IntArray(permissions.size)
                            for (i in grantResults.indices) {
                                grantResults[i] = PackageManager.PERMISSION_GRANTED
                            }
                            val granted = ArrayList<String>()
                            val denied = ArrayList<String>()
                            for (i in permissions.indices) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    granted.add(permissions[i])
                                } else {
                                    denied.add(permissions[i])
                                }
                            }
                            for (receiver in arrayOf<Any>(host)) {
                                if (granted.isNotEmpty() && receiver is EasyPermissions.PermissionCallbacks) {
                                    receiver.onPermissionsGranted(10, granted)
                                }
                                if (denied.isNotEmpty() && receiver is EasyPermissions.PermissionCallbacks) {
                                    receiver.onPermissionsDenied(10, denied)
                                }
                                // This runs only when every permission was granted. It searches
                                // the receiver's class and all its superclasses for methods
                                // annotated @AfterPermissionGranted with value 10, and calls each
                                // one with no arguments.
                                if (granted.isNotEmpty() && denied.isEmpty()) {
                                    var type: Class<*>? = receiver.javaClass
                                    val generated = if (receiver.javaClass.simpleName.endsWith("_")) {
                                        try {
                                            Class.forName("org.androidannotations.api.view.HasViews").isInstance(receiver)
                                        } catch (ex: ClassNotFoundException) {
                                            false
                                        }
                                    } else {
                                        false
                                    }
                                    // Generated AndroidAnnotations subclasses: start at the original class
                                    if (generated) {
                                        type = type?.superclass
                                    }
                                    while (type != null) {
                                        for (method in type.declaredMethods) {
                                            val annotation = method.getAnnotation(AfterPermissionGranted::class.java)
                                            if (annotation != null && annotation.value == 10) {
                                                // Only the parameter count is checked. An annotated
                                                // method with any parameter aborts the search with a
                                                // RuntimeException.
                                                if (method.parameterTypes.isNotEmpty()) {
                                                    throw RuntimeException("Cannot execute method ${method.name} because it is non-void method and/or has input parameters.")
                                                }
                                                try {
                                                    // Private annotated methods are made accessible
                                                    // first, so they can be invoked too.
                                                    if (!method.isAccessible) {
                                                        method.isAccessible = true
                                                    }
                                                    method.invoke(receiver)
                                                } catch (ex: IllegalAccessException) {
                                                    // failures of the annotated method are ignored
                                                } catch (ex: InvocationTargetException) {
                                                    // failures of the annotated method are ignored
                                                }
                                            }
                                        }
                                        type = type.superclass
                                    }
                                }
                            }
                        } else if (helper.somePermissionDenied(*permissions)) {
                            // This branch is taken when the user has denied a permission before. A
                            // rationale dialog with OK and Cancel appears before the system
                            // request, using request code 10.
                            helper.showRequestPermissionRationale(rationaleText, positiveText, negativeText, -1, 10, *permissions)
                        } else {
                            // With no earlier denial, the system permission dialog is requested
                            // directly under code 10.
                            helper.directRequestPermissions(10, *permissions)
                        }
                    } else {
                        fragment.viewModel().onPermissionsResult(IntArray(0))
                    }
                }
                CoverageMapViewState.HideLocationSearch -> {
                    fragment.hideLocationSearch()
                }
                is CoverageMapViewState.SearchResults -> {
                    // Destructuring takes the first component of SearchResults, which is the
                    // results list.
                    val (results) = viewState
                    with(fragment.searchViewAdapter) {
                        // Clearing first makes the adapter hold exactly the new results. An empty
                        // list leaves it empty.
                        clear()
                        addAll(results)
                    }
                }
                is CoverageMapViewState.LocationSelected -> {
                    val result = viewState.result
                    fragment.showMessage(result.name)
                    // The selected place's name is shown before the search card is hidden.
                    fragment.hideLocationSearch()
                }
                is CoverageMapViewState.ShowNetworkFilters -> {
                    val filterSettings = viewState.settings
                    val operatorList = viewState.operators

                    val inflater = layoutInflater
                    // A new dialog layout is inflated each time, so earlier dialogs share no views
                    // with this one.
                    val view = inflater.inflate(R.layout.coverage_map_network_filter_dialog, null, false)

                    view.findViewById<RadioGroup>(ViewIds.networkRadioGroup).run {
                        // The listener is set before any button is added. The check() call below
                        // therefore reaches NetworkRadioListener for the preselected operator as
                        // well.
                        removeAllViews()
                        setOnCheckedChangeListener(NetworkRadioListener(fragment, filterSettings))
                        for (operatorNetwork in operatorList) {
                            // Each operator gets one single-line radio button: truncated at the
                            // end, 16 sp text, 10 dp left padding, tinted with the fragment's
                            // colour list.
                            val radioButton = AppCompatRadioButton(requireContext(), null)
                            radioButton.ellipsize = TextUtils.TruncateAt.END
                            radioButton.setTextColor(radioButton.resources.getColor(R.color.colorPrimaryDark))
                            radioButton.setLines(1)
                            radioButton.setPadding(DimensionUtils.dpToPx(requireContext(), 10), 0, 0, 0)
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                            CompoundButtonCompat.setButtonTintList(radioButton, fragment.colorStateList)
                            radioButton.text = operatorNetwork.name
                            // The tag keeps the whole operator object on the button, so it can be
                            // read back from the checked view.
                            radioButton.tag = operatorNetwork

                            // Must come before check(): RadioGroup assigns an id to a child added
                            // without one, so radioButton.id is only usable after addView.
                            addView(radioButton, fragment.radioButtonLayoutParams)

                            // Only the operator whose id equals the saved operatorId is checked.
                            // If several match, the last one added stays checked, since a
                            // RadioGroup allows one selection.
                            if (filterSettings.operatorId == operatorNetwork.id) {
                                check(radioButton.id)
                            }
                        }
                    }
                    //Update checkboxes
                    view.findViewById<AppCompatCheckBox>(ViewIds.checkBox2g).apply {
                        // The checked state is set inside apply, before the listener is attached,
                        // so restoring the saved value does not fire CheckedChangeListener. Index
                        // 0 marks the 2G box and 1 the 4G box.
                        isChecked = filterSettings.is2gEnabled
                    }.setOnCheckedChangeListener(CheckedChangeListener(0, fragment, view, filterSettings))

                    view.findViewById<AppCompatCheckBox>(ViewIds.checkBox4g).apply {
                        isChecked = filterSettings.is4gEnabled
                    }.setOnCheckedChangeListener(CheckedChangeListener(1, fragment, view, filterSettings))

                    view.findViewById<ImageView>(ViewIds.infoIcon).setOnClickListener(InfoIconListener)
                    view.findViewById<ImageView>(ViewIds.closeIcon).setOnClickListener(CloseIconListener(fragment))

                    //Update dialog positioning
                    val operatorLocation = intArrayOf(0, 0)
                    // getLocationOnScreen fills the array as x then y. Only the y coordinate is
                    // used.
                    requireView().findViewById<RelativeLayout>(ViewIds.operatorContainer)
                        .getLocationOnScreen(operatorLocation)
                    val operatorY = operatorLocation[1]
                    val ySpace = requireView().findViewById<RelativeLayout>(ViewIds.operatorContainer).height
                    // The dialog is stored on the fragment so other code there can reach it after
                    // this branch returns.
                    fragment.filtersDialog = AlertDialog.Builder(requireContext()).apply {
                        // attach the dialog view to the builder
                        setView(view)
                    }.create()

                    // The title feature is removed before show(). A dialog window's features have
                    // to be requested before its content is installed.
                    fragment.filtersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // A transparent window background lets only the inflated layout's own
                    // background show.
                    fragment.filtersDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    fragment.filtersDialog.window?.attributes?.apply {
                        gravity = Gravity.TOP
                        // With TOP gravity, y is an offset from the top of the screen. For
                        // example, a container at screen y 400 that is 150 px high places the
                        // dialog at y 250, one container-height above it.
                        y = operatorY - ySpace
                    }

                    fragment.filtersDialog.show()

                }
                is CoverageMapViewState.NetworkFilterChanged -> {

                    val filterSettings = viewState.settings

                    // The labels show the new settings' operator and network type names.
                    requireView().findViewById<TextView>(ViewIds.operatorTextView).text = filterSettings.operatorName
                    requireView().findViewById<TextView>(ViewIds.networkTypeTextView).text = filterSettings.networkTypeName

                    // The store receives the same settings object, so later reads match what the
                    // labels show.
                    viewState.settings.let { fragment.networkFilterStore.filterSettings = it }
                    // With no map delegate, nothing is cleared. Otherwise clear() empties the map,
                    // and its checked RemoteException is wrapped in the unchecked
                    // RuntimeRemoteException.
                    fragment.mapDelegate?.let {
                        // remote map call; a RemoteException is rethrown unchecked
                        try {
                            it.clear()
                        } catch (ex: RemoteException) {
                            throw RuntimeRemoteException(ex)
                        }
                    }
                }
                // Idle changes nothing on screen.
                CoverageMapViewState.Idle -> { }
                CoverageMapViewState.UnselectedNetworkError -> {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.coverage_map_unselected_network_type_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                CoverageMapViewState.ShowLocationPermission -> {
                    requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage).visibility = View.VISIBLE
                    requireView().findViewById<View>(ViewIds.locationPermissionSmallDialog).visibility = View.VISIBLE
                }
                CoverageMapViewState.Dismiss -> {
                    fragment.dismissDialogs()
                }
                CoverageMapViewState.BackgroundPermissionRequest -> {
                    // The dialog is built and configured only once. Later requests reuse the
                    // cached instance, so its listeners and text are not set again.
                    if (fragment.backgroundLocationPermissionDialog == null) {
                        val inflater = layoutInflater
                        val view = inflater.inflate(R.layout.background_permission_request_dialog, null)

                        val dialog = AlertDialog.Builder(requireContext()).create()
                        fragment.backgroundLocationPermissionDialog = dialog
                        // attach the dialog view to the created dialog
                        dialog.setView(view)

                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        view.findViewById<TextView>(R.id.messageBackgroundLocation).apply  {
                            movementMethod = ScrollingMovementMethod()
                            // The message view scrolls, so long text stays readable inside the
                            // fixed dialog layout.
                            text = DimensionUtils.formatText(requireContext().getString(R.string.message_background_location_permission))
                        }

                        // A non-cancelable dialog ignores back presses and outside touches. It
                        // closes only through code such as the button listeners below.
                        dialog.setCancelable(false)

                        // Index 0 marks the dismiss button and 1 the accept button on the shared
                        // DialogButtonListener.
                        view.findViewById<View>(R.id.dismissButton).setOnClickListener(DialogButtonListener(0, fragment))
                        view.findViewById<View>(R.id.iAmInButton).setOnClickListener(DialogButtonListener(1, fragment))
                    }
                    fragment.backgroundLocationPermissionDialog?.show()
                    fragment.dismissDialogs()

                }
                CoverageMapViewState.HideMapUi -> {
                    // The map image loses its click listener before the views move.
                    requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage).setOnClickListener(null)

                    // The offset is the prompt's negative height. A 120 px prompt gives -120, and
                    // all five views move up by that same amount together.
                    val offset = -requireView().findViewById<View>(ViewIds.locationPermissionSmallDialog).height.toFloat()
                    fragment.translateVertically(requireView().findViewById<View>(ViewIds.locationPermissionSmallDialog), offset)
                    fragment.translateVertically(requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage), offset)
                    fragment.translateVertically(requireView().findViewById<View>(ViewIds.coverageMapLegend), offset)
                    fragment.translateVertically(requireView().findViewById<FloatingActionButton>(ViewIds.locateMeButton), offset)
                    fragment.translateVertically(requireView().findViewById<FloatingActionButton>(ViewIds.locationSearchButton), offset)
                }
                CoverageMapViewState.Close -> {
                    fragment.hideLocationPermissionPrompt()
                }
                CoverageMapViewState.OpenAppSettings -> {
                    // Settings open only when activity is non-null, but the prompt is hidden in either
                    // case.
                    if (activity != null) {
                        val context = this.context
                        // The package: URI built from this app's package name makes the settings
                        // screen open on this app's details page.
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:${context?.packageName}")
                        )
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent, null)
                    }
                    fragment.hideLocationPermissionPrompt()
                }
                CoverageMapViewState.ShiftMapUi -> {
                    // The map image moves down by its own height. A 200 px image gives an offset
                    // of 200.
                    fragment.translateVertically(requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage), requireView().findViewById<ImageView>(ViewIds.locationPermissionMapImage).height.toFloat())
                }
            }
        })
        val viewModel = fragment.viewModel()
        // The observer above is not yet active. When the view starts, it receives only the latest
        // value, so ShowLocationPermission set below replaces Initial.
        viewModel.updateState(CoverageMapViewState.Initial)
        // The listener is attached before start(), so the first location update already has a
        // receiver.
        viewModel.locationUpdates.setListener(viewModel)
        if (viewModel.permissionState.shouldStartUpdates()) {
            viewModel.locationUpdates.start()
        }
        if (!viewModel.permissionState.hasLocationPermission()) {
            // Without location permission, the prompt views are made visible through the same
            // observer.
            viewModel.updateState(CoverageMapViewState.ShowLocationPermission)
        }
    }
}
