// Stand-in for the remote-config client, which no registry serves: the remote config object,
// its settings, the callable that stores them and the continuation that activates a fetch.
// It runs its work on TaskExecutors.MAIN_THREAD.
package n.b.b.t

import android.content.Context

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks

import java.util.concurrent.Callable
import java.util.concurrent.Executor

import n.b.b.t.m.c
import n.b.b.t.m.k_2
import n.b.b.t.m.n

/** Remote config: executor [b], active values [d], defaults [e], fetch handler [f]. */
class g(context: Context) {
    val b: Executor = TaskExecutors.MAIN_THREAD
    val d = c()
    val e = c()
    val f = k_2(n(context.getSharedPreferences("remote_config_metadata", Context.MODE_PRIVATE)), c(), b)

    /** The fetched values become the active ones. */
    fun activate(): Task<Boolean> {
        val fetched = f.f.a ?: return Tasks.forResult(false)
        d.e(fetched)
        return Tasks.forResult(true)
    }
}

/** Settings: fetch timeout [a] and minimum fetch interval [b], in seconds. */
class h(builder: Builder, @Suppress("UNUSED_PARAMETER") unused: Any?) {
    val a = builder.a
    val b = builder.b

    class Builder {
        var a = 60L
        var b = k_2.j
    }

    companion object {
        fun b() = Builder()
    }
}

/** Stores the settings in the fetch handler's metadata. */
class e(private val remoteConfig: g, private val settings: h) : Callable<Void?> {
    override fun call(): Void? {
        remoteConfig.f.h.a.edit()
            .putLong("fetch_timeout_in_seconds", settings.a)
            .putLong("minimum_fetch_interval_in_seconds", settings.b)
            .commit()
        return null
    }
}

/** Activates the fetched values. */
class b(private val remoteConfig: g) : SuccessContinuation<Void?, Boolean> {
    override fun then(result: Void?): Task<Boolean> = remoteConfig.activate()
}
