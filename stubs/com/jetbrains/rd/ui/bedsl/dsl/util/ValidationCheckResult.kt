// Stand-in for the backend UI DSL's result of a validation rule.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates

data class ValidationCheckResult(val description: String = "", val validationState: ValidationStates)
