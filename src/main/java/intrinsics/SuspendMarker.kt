package intrinsics

/** What a block returns when it has suspended and will deliver its result through resumeWith. */
enum class SuspendMarker { COROUTINE_SUSPENDED }
