/*
 * Sorts part locations by their updatedAt string, largest first; a null updatedAt becomes empty
 * and sorts last.
 */
package com.tellato.app.data

import com.tellato.app.data.model.HFPartLocation

internal class PartLocationUpdatedAtDescendingComparator :
    Comparator<HFPartLocation> {
    override fun compare(a: HFPartLocation, b: HFPartLocation): Int = compareValues(
        b.updatedAt.orEmpty(),
        a.updatedAt.orEmpty(),
    )
}
