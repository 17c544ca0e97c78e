package executors

import android.os.StrictMode

/** The priority and StrictMode thread policy that its tasks run with. */
class PriorityThreadFactory(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)
