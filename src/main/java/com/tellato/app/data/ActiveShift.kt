package com.tellato.app.data

import java.time.Instant

/** A running clock-in of one user; lunchStartedAt is set while a lunch is under way. */
data class ActiveShift(
    val userId: String,
    val userName: String,
    val startedAt: Instant,
    val lunchStartedAt: Instant? = null,
    val lunchMinutesAccrued: Int = 0,
)
