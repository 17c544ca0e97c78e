package io.sentry.hints

/** Marks a hint value of an event read back from the cache. */
interface d_2

/** Marks a hint value of an event backfilled after the fact. */
interface b_2
