/*
 * Sorts tasks by their updatedAt string, largest first; a null updatedAt becomes empty and sorts
 * last.
 */
package com.tellato.app.data

import com.tellato.app.data.model.HFTask

internal class TaskUpdatedAtDescendingComparator :
    Comparator<HFTask> {
    override fun compare(a: HFTask, b: HFTask): Int = compareValues(
        b.updatedAt.orEmpty(),
        a.updatedAt.orEmpty(),
    )
}
