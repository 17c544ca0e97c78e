package intrinsics

/** What a suspended block returns. */
enum class SuspendMarker { COROUTINE_SUSPENDED }
