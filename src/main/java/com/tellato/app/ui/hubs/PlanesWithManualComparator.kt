package com.tellato.app.ui.hubs

import com.tellato.app.data.cloud.HFCloudSyncService

/*
 * Sorts manual search hits so that hits for planes with a manual come first
 * (descending on "tail number is in planesWithManual").
 */
internal class PlanesWithManualComparator<T>(
    private val planesWithManual: Set<String>,
) : Comparator<T> {
    /**
     * Arguments are swapped so hits with a manual sort first; a non-ManualSearchHit element throws
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as HFCloudSyncService.ManualSearchHit).planeTailNumber in planesWithManual,
            (a as HFCloudSyncService.ManualSearchHit).planeTailNumber in planesWithManual,
        )
}
