// Stand-in for the remote-config client's storage and fetch parts, which no registry serves:
// an in-memory cache, the metadata preferences, the config container and the fetch handler.
// Its server is not rebuilt: a fetch yields no remote values.
package n.b.b.t.m

import android.content.SharedPreferences

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.Date
import java.util.concurrent.Executor

import org.json.JSONArray
import org.json.JSONObject

/** Holds one container: [e] puts it, [b] gets it. */
class c {
    var a: f? = null

    fun e(container: f): Task<f> {
        a = container
        return Tasks.forResult(container)
    }

    fun b(): Task<f?> = Tasks.forResult(a)
}

/** Config values (a) and their fetch time (b); c and d keep the further lists a server sends. */
class f(val a: JSONObject, val b: Date, val c: JSONArray, val d: JSONObject) {

    class Builder {
        var a = JSONObject()
        var b = Date(0)
        var c = JSONArray()
        var d = JSONObject()
    }

    companion object {
        fun b() = Builder()
    }
}

/** The fetch metadata preferences. */
class n(val a: SharedPreferences)

/** Fetch handler: metadata [h], fetched cache [f], executor [c]. */
class k_2(val h: n, val f: c, val c: Executor) {

    companion object {
        /** Minimum fetch interval when none is stored: 12 hours, in seconds. */
        const val j = 12 * 60 * 60L

        /** Reuses the cached fetch while it is younger than the interval, else fetches and caches. */
        fun b(handler: k_2, minimumFetchIntervalSeconds: Long, cachedTask: Task<f?>): Task<f> {
            val now = Date()
            val cached = cachedTask.result
            if (cached != null && now.time - cached.b.time < minimumFetchIntervalSeconds * 1000) {
                return Tasks.forResult(cached)
            }
            return handler.f.e(f(JSONObject(), now, JSONArray(), JSONObject()))
        }
    }
}
