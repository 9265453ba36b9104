package com.tellato.app.ui.hubs

import com.tellato.app.data.cloud.HFCloudSyncService

/*
 * Sorts manual search hits so that hits for planes with a manual come first
 * (descending on "tail number is in planesWithManual").
 */
internal class PlanesWithManualComparator(
    private val planesWithManual: Set<String>,
) : Comparator<HFCloudSyncService.ManualSearchHit> {
    /**
     * Arguments are swapped so hits with a manual sort first.
     */
    override fun compare(a: HFCloudSyncService.ManualSearchHit, b: HFCloudSyncService.ManualSearchHit): Int =
        compareValues(
            b.planeTailNumber in planesWithManual,
            a.planeTailNumber in planesWithManual,
        )
}
