// Stand-in for the platform's UI mode: the new UI is on unless a session overrides it.
package com.intellij.ui

object NewUiValue {
  internal var isNewUi = true

  fun overrideNewUiForOneRemDevSession(newUi: Boolean) {
    isNewUi = newUi
  }
}

object ExperimentalUI {
  fun isNewUI() = NewUiValue.isNewUi
}
