/*
 * Models groups of tracks and selections over some of their indices. BaseTrackSelection keeps its
 * own copy of those indices. selectedIndex counts positions in that copy, and getIndexInTrackGroup
 * maps a position back to the group. The adaptive selection recomputes its pick on every read from
 * the meter's estimate and a CheckpointList, which getAdaptationCheckpoints builds for each
 * definition.
 */
package trackselection

import collect.CheckpointList
import formats.TrackFormat
import upstream.BandwidthMeter

/** The formats of tracks that carry the same content. */
class TrackGroup(vararg val formats: TrackFormat)

/** Tracks of a group to choose from, and their track type. */
class TrackSelectionDefinition(val group: TrackGroup, val tracks: IntArray, val type: Int)

/** Marks a maker of track selections. */
interface TrackSelectionFactory

/** Some tracks of one group, one of them selected. */
interface TrackSelection {
    val trackGroup: TrackGroup
    val type: Int
    val selectedIndex: Int
    fun getIndexInTrackGroup(index: Int): Int
}

/** A selection over a copy of the given track indices. */
abstract class BaseTrackSelection(override val trackGroup: TrackGroup, tracks: IntArray, override val type: Int) : TrackSelection {
    /**
     * Copied so that later writes to the caller's array cannot change the selection.
     */
    protected val tracks = tracks.copyOf()

    override fun getIndexInTrackGroup(index: Int) = tracks[index]
}

/** A selection of one track. */
class FixedTrackSelection(track: Int, type: Int, group: TrackGroup) : BaseTrackSelection(group, intArrayOf(track), type) {
    /**
     * With a single track, the selection is always at position 0.
     */
    override val selectedIndex get() = 0
}

/** A selection that picks the best track the estimated bandwidth allows. */
class AdaptiveTrackSelection(
    group: TrackGroup, tracks: IntArray, type: Int, private val meter: BandwidthMeter,
    minDurationForQualityIncreaseMs: Long, maxDurationForQualityDecreaseMs: Long,
    minDurationToRetainAfterDiscardMs: Long, val checkpoints: CheckpointList,
) : BaseTrackSelection(group, tracks, type) {
    /** The highest bitrate within this selection's share of the estimate, else the lowest. */
    override val selectedIndex: Int
        get() {
            val budget = checkpoints.allocated(meter.getBitrateEstimate())
            val rates = tracks.map { trackGroup.formats[it].bitrate }
            // Returns an index into tracks, not into the group. With rates [500, 200, 800], a
            // budget of 600 picks 0. A budget of 100 fits no track and falls back to the cheapest,
            // 1.
            return rates.indices.filter { rates[it] <= budget }.maxByOrNull { rates[it] } ?: rates.indices.minBy { rates[it] }
        }

    companion object {
        /** For each definition with several tracks, the share of each total bandwidth level it gets. */
        @JvmStatic
        fun getAdaptationCheckpoints(definitions: Array<TrackSelectionDefinition?>): List<CheckpointList?> {
            // Sorted bitrates for each definition, or null for a null definition or one with fewer
            // than two tracks. Those nulls stay null in the result.
            val rates = definitions.map { d -> d?.tracks?.takeIf { it.size > 1 }?.map { d.group.formats[it].bitrate.toLong() }?.sorted() }
            val levels = rates.maxOfOrNull { it?.size ?: 0 } ?: 0
            val totals = (0 until levels).map { j -> rates.sumOf { it?.get(minOf(j, it.size - 1)) ?: 0L } }
            // For example, sorted rates [100, 300] and [50, 200, 400] give totals 150, 500 and
            // 700. The first definition then gets (150, 100), (500, 300), (700, 300), because a
            // shorter list repeats its top rate.
            return rates.map { r -> r?.let { CheckpointList(totals.mapIndexed { j, t -> longArrayOf(t, r[minOf(j, r.size - 1)]) }) } }
        }
    }
}
