package io.sentry.hints

/** Marks a hint value of an event read back from the cache. */
interface Cached

/** Marks a hint value of an event backfilled after the fact. */
interface Backfillable
