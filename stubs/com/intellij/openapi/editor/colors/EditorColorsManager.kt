// Stand-in for the platform's editor color schemes.
package com.intellij.openapi.editor.colors

import com.intellij.util.application

class EditorColorsScheme(val name: String) {
  companion object {
    const val DEFAULT_SCHEME_NAME = "Default"
  }
}

class EditorColorsManager {
  private var globalScheme = EditorColorsScheme(EditorColorsScheme.DEFAULT_SCHEME_NAME)

  /**
   * Any name gives a new scheme here, unlike the platform, which gives null for an unknown scheme
   * name.
   */
  fun getScheme(name: String) = EditorColorsScheme(name)

  fun setGlobalScheme(scheme: EditorColorsScheme) {
    globalScheme = scheme
  }

  companion object {
    fun getInstance(): EditorColorsManager = application.getService(EditorColorsManager::class.java)
  }
}
