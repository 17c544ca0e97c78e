package io.sentry

/** A value handed to l_2.g. */
class W_2
