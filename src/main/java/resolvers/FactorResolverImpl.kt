/*
 * Each new resolver registers itself in MultiFactorHost.resolvers under a fresh random UUID, so
 * the other side can later refer to it by that id.
 */
package resolvers

import mfa.FactorResolver
import mfa.MultiFactorSession
import multifactor.MultiFactorHost
import java.util.UUID

/** A sign-in of app `appName` waiting for a second factor; kept in MultiFactorHost.resolvers under `id`. */
class FactorResolverImpl(val appName: String, val session: MultiFactorSession, val pendingSignIn: Any) : FactorResolver {
    val id = UUID.randomUUID().toString()

    init {
        MultiFactorHost.resolvers[id] = this
    }
}
