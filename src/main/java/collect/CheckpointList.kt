/*
 * Maps a total bandwidth to one selection's share by linear interpolation between sorted
 * checkpoints.
 */
package collect

/** Points (total bandwidth, bandwidth allocated to one selection), ascending by total. */
class CheckpointList(val points: List<LongArray>) {
    /** The allocation for a total, interpolated between the points and clamped at both ends. */
    fun allocated(total: Long): Long {
        val i = points.indexOfFirst { it[0] >= total }
        if (i <= 0) {
            return (if (i == 0) points[0] else points.last())[1]
        }
        val (a, b) = points[i - 1] to points[i]
        // E.g. points (0,0),(100,50) and total 40 give 0+50*40/100 = 20; since a[0] < total ≤
        // b[0], the divisor is never zero.
        return a[1] + (b[1] - a[1]) * (total - a[0]) / (b[0] - a[0])
    }
}
