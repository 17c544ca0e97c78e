package scheduling

import java.util.concurrent.Future

/** A call scheduled to run later and the future its outcome completes. */
class ScheduledCall(@JvmField val future: Future<*>)
