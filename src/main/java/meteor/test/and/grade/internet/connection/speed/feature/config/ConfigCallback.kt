/*
 * Adapts task listeners to ConfigCallback. Success ignores the task's result and just calls
 * onSuccess, while failure passes on the exception's message.
 */
package meteor.test.and.grade.internet.connection.speed.feature.config

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Told how a config load ended.
 */
interface ConfigCallback {
    fun onSuccess()

    fun onFailure(message: String)
}

class ConfigSuccessListener(private val callback: ConfigCallback) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) = callback.onSuccess()
}

class ConfigFailureListener(private val callback: ConfigCallback) : OnFailureListener {
    /**
     * A null message becomes the text "null", so onFailure always receives a string.
     */
    override fun onFailure(exception: Exception) = callback.onFailure(exception.message.toString())
}
