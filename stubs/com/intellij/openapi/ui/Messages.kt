// Stand-in for the platform's message dialogs: headless, they print the title and the message.
package com.intellij.openapi.ui

object Messages {
  fun showErrorDialog(message: String, title: String) {
    println("$title: $message")
  }
}
