/*
 * Inflates the welcome layout. The coverage map fragment is declared in that layout, so
 * setContentView creates the fragment.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import meteor.test.and.grade.internet.connection.speed.R

/**
 * The screen after the config load; it hosts the coverage map.
 */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must hold the fragment under coverageMapContainer, because the tests look the
        // fragment up by that id.
        setContentView(R.layout.activity_welcome)
    }
}
