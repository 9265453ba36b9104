/*
 * Serializable row types for the org's tables. They are read by fetchOrgRows, and HFTask is also
 * written by upsertTask. SerialName maps each Kotlin name to its snake_case column. A field with a
 * default takes it when the column is absent from the JSON; a field without one must be present,
 * or decoding fails.
 */
package com.tellato.app.data.model

import kotlinx.serialization.*

@Serializable
data class HFPlane(
    val id: String,
    @SerialName("tail_number") val tailNumber: String,
    @SerialName("has_manual") val hasManual: Boolean = false,
)

/**
 * upsertTask sends this type as it is, so its names must match the tasks columns.
 */
@Serializable
data class HFTask(
    val id: String,
    @SerialName("org_id") val orgId: String,
    @SerialName("plane_id") val planeId: String? = null,
    @SerialName("plane_tail_number") val planeTailNumber: String = "",
    val title: String,
    val notes: String = "",
    val status: String = "open",
    @SerialName("assigned_user_id") val assignedUserId: String? = null,
    @SerialName("squawk_id") val squawkId: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)

/**
 * SquawksHub moves status among open, in_progress and resolved, and sets convertedToTask when a
 * task is made from the squawk.
 */
@Serializable
data class HFSquawk(
    val id: String,
    @SerialName("plane_id") val planeId: String? = null,
    @SerialName("tail_number") val tailNumber: String = "",
    val title: String,
    val notes: String = "",
    val status: String = "open",
    @SerialName("photo_paths") val photoPaths: List<String> = emptyList(),
)

/**
 * The assignee's id and name are updated together by updateWorkLogAssignee.
 */
@Serializable
data class HFWorkLog(
    val id: String,
    @SerialName("plane_id") val planeId: String? = null,
    @SerialName("plane_tail_number") val planeTailNumber: String = "",
    val title: String,
    val status: String = "open",
    @SerialName("assigned_user_id") val assignedUserId: String? = null,
    @SerialName("assigned_user_name") val assignedUserName: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)

/**
 * PartsHub offers requested, ordered and received for status. The forms offer normal, urgent and
 * aog for urgency.
 */
@Serializable
data class HFPartRequest(
    val id: String,
    @SerialName("tail_number") val tailNumber: String? = null,
    val description: String = "",
    val urgency: String = "normal",
    val quantity: Int = 1,
    val status: String = "requested",
)

/**
 * Rows are removed through deletePartLocation by id.
 */
@Serializable
data class HFPartLocation(
    val id: String,
    @SerialName("part_name") val partName: String,
    val location: String,
    @SerialName("updated_at") val updatedAt: String? = null,
)

/**
 * role is tech unless the row says otherwise. AccountHub shows the invite form only for admin.
 */
@Serializable
data class HFUserProfile(
    val id: String,
    @SerialName("display_name") val displayName: String = "",
    val role: String = "tech",
)

enum class HFWorkCategory { Inspection, Repair }
