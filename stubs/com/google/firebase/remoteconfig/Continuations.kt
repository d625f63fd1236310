// Stand-in (see FirebaseRemoteConfig.kt): the continuation that drops a container task's result.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import com.google.firebase.remoteconfig.internal.ConfigContainer

object DiscardResultContinuation : SuccessContinuation<ConfigContainer, Void?> {
    override fun then(result: ConfigContainer?): Task<Void?> = Tasks.forResult(null)
}
