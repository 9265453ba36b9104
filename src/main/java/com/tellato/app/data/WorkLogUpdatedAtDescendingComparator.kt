/*
 * Sorts work logs by their updatedAt string, largest first: "b" comes before "a", and a null value
 * comes last.
 */
package com.tellato.app.data

import com.tellato.app.data.model.HFWorkLog

internal class WorkLogUpdatedAtDescendingComparator :
    Comparator<HFWorkLog> {
    override fun compare(a: HFWorkLog, b: HFWorkLog): Int = compareValues(
        b.updatedAt.orEmpty(),
        a.updatedAt.orEmpty(),
    )
}
