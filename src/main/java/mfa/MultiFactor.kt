/*
 * Holds the data of a multi-factor sign-in: credentials, phone and TOTP assertions, a session
 * token, and a callback that records the signed-in user. A TotpAssertion puts itself into
 * MultiFactorHost.assertions under a fresh random UUID while it is constructed, so the other side
 * can later name it by that id alone.
 */
package mfa

import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import multifactor.MultiFactorHost
import java.util.UUID

/** Proof of a second factor, sent to finish a sign-in. */
interface FactorAssertion

/** Finishes a sign-in that is waiting for a second factor. */
interface FactorResolver

/** A phone verification id and the code the user received. */
data class PhoneCredential(val verificationId: String, val code: String) {
    companion object {
        /**
         * A static factory for Java callers that only forwards to the constructor.
         */
        @JvmStatic
        fun of(verificationId: String, code: String) = PhoneCredential(verificationId, code)
    }
}

/** A phone factor proven by a credential. */
data class PhoneAssertion(val credential: PhoneCredential) : FactorAssertion

/** A TOTP factor proven by a one-time code; kept in MultiFactorHost.assertions under `id`. */
class TotpAssertion(val enrollmentId: String, val oneTimeCode: String) : FactorAssertion {
    val id = UUID.randomUUID().toString()

    init {
        MultiFactorHost.assertions[id] = this
    }
}

/** The session of a pending multi-factor sign-in. */
class MultiFactorSession(val token: String)

/** Records the signed-in user on the auth instance when a sign-in succeeds. */
class AuthResultCallback(private val auth: FirebaseAuth) {
    fun onSignedIn(result: AuthResult) {
        auth.currentUser = result.user
    }
}
