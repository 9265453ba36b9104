/*
 * Each label is both the tile text on the home grid and the title that HubSheetHost shows.
 */
package com.tellato.app.ui.home

/** One value per hub that the home grid opens. */
enum class HomeDestination(val label: String) {
    Squawks("Squawks"),
    Tasks("Tasks"),
    WorkLogs("Work logs"),
    Parts("Parts"),
    TimeClock("Time clock"),
    Account("Account"),
    Support("Support"),
}
