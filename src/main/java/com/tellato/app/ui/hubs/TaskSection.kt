/*
 * Two task sections, each paired with the heading text it displays.
 */
package com.tellato.app.ui.hubs

internal enum class TaskSection(val label: String) {
    Assigned("Assigned Tasks"),
    Progress("Plane Progress"),
}
