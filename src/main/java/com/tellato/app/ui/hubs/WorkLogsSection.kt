package com.tellato.app.ui.hubs

/**
 * Unlike TaskSection, these entries carry no label text.
 */
private enum class WorkLogsSection { Menu, PlaneLogs, Assigned }
