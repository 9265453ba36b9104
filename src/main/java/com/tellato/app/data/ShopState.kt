package com.tellato.app.data

import com.tellato.app.data.model.*

/** Everything the hubs show for the signed-in user's org, as of the last snapshot pull. */
data class ShopState(
    val planes: List<HFPlane> = emptyList(),
    val tasks: List<HFTask> = emptyList(),
    val squawks: List<HFSquawk> = emptyList(),
    val workLogs: List<HFWorkLog> = emptyList(),
    val partRequests: List<HFPartRequest> = emptyList(),
    val partLocations: List<HFPartLocation> = emptyList(),
    val users: List<HFUserProfile> = emptyList(),
    val currentUser: HFUserProfile? = null,
    val error: String? = null,
)
