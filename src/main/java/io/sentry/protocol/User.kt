package io.sentry.protocol

/** A user. */
class User(@JvmField var id: String? = null, @JvmField var email: String? = null, @JvmField var ipAddress: String? = null, @JvmField var username: String? = null)
