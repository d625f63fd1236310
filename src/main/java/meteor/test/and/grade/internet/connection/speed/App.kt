/*
 * Sets up dependency injection for the whole process. App.onCreate starts Koin with appModule. The
 * module builds the config manager, permission checker, filter store and geocoder once as singles,
 * and builds a CoverageMapViewModel whenever a view model owner needs one. Anything injected
 * elsewhere must be declared here.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.Application
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.telephony.SubscriptionManager

import app.coveragemap.data.LocationUpdates
import app.coveragemap.data.NetworkFilterStore
import app.coveragemap.data.PermissionChecker
import app.coveragemap.presentation.CoverageMapViewModel

import meteor.test.and.grade.internet.connection.speed.feature.config.ConfigManager
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

val appModule = module {
    single { ConfigManager(androidContext()) }
    single { PermissionChecker(androidContext()) }
    single { NetworkFilterStore(androidContext()) }
    single { Geocoder(androidContext()) }
    // Each new view model gets its own LocationUpdates around the system LocationManager. The two
    // get() calls fill the PermissionChecker and Geocoder parameters by type from the singles
    // above.
    viewModel {
        val context = androidContext()
        CoverageMapViewModel(
            LocationUpdates(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager),
            get(),
            get(),
            context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        )
    }
}

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must finish before any inject() or getViewModel() runs. Starting Koin a second time in
        // one process throws, so it has to be stopped first.
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
        AppUpgradedReceiver.register(this)
    }
}
