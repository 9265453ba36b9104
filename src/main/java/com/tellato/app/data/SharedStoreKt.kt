package com.tellato.app.data

import java.time.Instant
import java.time.temporal.ChronoUnit

fun ActiveShift.liveWorkedMinutes(now: Instant = Instant.now()): Int {
    // Clamped so a start time later than now counts as 0 minutes.
    val totalMin = ChronoUnit.MINUTES.between(startedAt, now).toInt().coerceAtLeast(0)
    // Also subtract the elapsed time of a lunch that is still running, so
    // the worked count does not advance during lunch.
    val runningLunchMin = lunchStartedAt?.let {
        ChronoUnit.MINUTES.between(it, now).toInt().coerceAtLeast(0)
    } ?: 0
    // E.g. 270 minutes since start, 30 accrued, 20 of running lunch gives 220.
    return (totalMin - lunchMinutesAccrued - runningLunchMin).coerceAtLeast(0)
}

/** Formats a minute count as "Hh Mm" / "Hh" / "Mm". */
internal fun formatLunch(minutes: Int): String {
    val h = minutes / 60
    val m = minutes % 60
    return when {
        // E.g. 0 gives "0m", 120 gives "2h", 75 gives "1h 15m".
        h == 0 -> "${m}m"
        m == 0 -> "${h}h"
        else -> "${h}h ${m}m"
    }
}
