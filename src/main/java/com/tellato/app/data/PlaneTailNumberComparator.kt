/*
 * Sorts planes by tail number alphabetically, ignoring case, so "n12" and "N12" compare equal.
 */
package com.tellato.app.data

import com.tellato.app.data.model.HFPlane

internal class PlaneTailNumberComparator : Comparator<HFPlane> {
    override fun compare(a: HFPlane, b: HFPlane): Int = compareValues(
        a.tailNumber.lowercase(),
        b.tailNumber.lowercase(),
    )
}
