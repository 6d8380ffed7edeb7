// Stand-in for the platform's action manager: headless, each action prints what it would show.
package com.intellij.openapi.actionSystem

class AnAction(private val shows: String) {
  /**
   * Takes no event and only prints, unlike the platform's actionPerformed(AnActionEvent).
   */
  fun actionPerformed() {
    println(shows)
  }
}

class ActionManager private constructor() {
  private val actions = mapOf(
    "ShowAbout" to AnAction("About dialog"),
    "ProjectStructure" to AnAction("Project Structure dialog"),
    "ShowTips" to AnAction("Tip of the Day dialog"),
  )

  fun getAction(id: String): AnAction? = actions[id]

  companion object {
    private val instance = ActionManager()

    fun getInstance() = instance
  }
}
