/*
 * Opens one window showing RootScreen; closing it exits the application.
 */
package com.tellato.app

import androidx.compose.ui.window.*
import com.tellato.app.ui.shell.RootScreen

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Shop Maintenance") {
        RootScreen()
    }
}
