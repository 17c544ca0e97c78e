package io.sentry.android.core

/** Marks a hint value whose event still takes the scope's data. */
interface ApplyScopeData
