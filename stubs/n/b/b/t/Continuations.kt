// Stand-in (see RemoteConfig.kt): the continuation that drops a container task's result.
package n.b.b.t

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks

object d_2 {
    val a = SuccessContinuation<n.b.b.t.m.f, Void?> { Tasks.forResult(null) }
}

object f {
    val a = d_2.a
}
