// Stand-in for Firebase Auth: one instance per app; its backend completes sign-ins locally with a result made from its inputs.
package com.google.firebase.auth

import apps.AppHandle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import mfa.AuthResultCallback
import mfa.FactorAssertion
import mfa.PhoneAssertion
import mfa.TotpAssertion

class FirebaseAuth private constructor(val app: AppHandle) {
    @JvmField val e = AuthBackend()
    /**
     * Always null here, while the real FirebaseAuth returns whatever tenant id was last set on it.
     */
    val tenantId: String? = null
    @JvmField var currentUser: Any? = null

    companion object {
        private val instances = java.util.concurrent.ConcurrentHashMap<AppHandle, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: AppHandle): FirebaseAuth = instances.computeIfAbsent(app) { FirebaseAuth(it) }
    }
}

class AuthBackend {
    fun zza(app: AppHandle, pendingSignIn: Any, a: PhoneAssertion, token: String, cb: AuthResultCallback) = signIn(AuthResult(app, pendingSignIn, a, token, null), cb)

    fun zza(app: AppHandle, pendingSignIn: Any, a: TotpAssertion, token: String, tenantId: String?, cb: AuthResultCallback) = signIn(AuthResult(app, pendingSignIn, a, token, tenantId), cb)

    /**
     * Completes at once from its arguments, while the real Firebase Auth finishes a multi-factor
     * sign-in only after its server replies.
     */
    private fun signIn(result: AuthResult, cb: AuthResultCallback): Task<Any?> {
        cb.onSignedIn(result)
        return TaskCompletionSource<Any?>().apply { setResult(result) }.task
    }
}

data class AuthResult(val app: AppHandle, val user: Any, val assertion: FactorAssertion, val sessionToken: String, val tenantId: String?)
