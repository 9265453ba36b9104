/*
 * Plain work-log section markers that, unlike TaskSection, carry no label or data.
 */
package com.tellato.app.ui.hubs

internal enum class WorkLogsSection { Menu, PlaneLogs, Assigned }
