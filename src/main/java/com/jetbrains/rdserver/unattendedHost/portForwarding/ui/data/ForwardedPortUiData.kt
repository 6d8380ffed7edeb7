/*
 * Builds one row of the port-forwarding table for a ForwardedPort and keeps it up to date. Setting
 * forwardedPortProperty triggers reset(), which copies the port number, name and description into
 * string properties and writes later name and description edits back into the port's presentation.
 * asLineInTable creates the row's controls, and createLocalPortWithUrl subscribes them to status,
 * port and read-only changes, so the local-port cell switches between a text box, a link and a
 * label. updateStateDependentData turns a server-socket state into a status, and the status drives
 * the icon and tooltip. Validators check port text against the configured range and against ports
 * already forwarded in the controller session, and they report failures through hasError.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder.Companion.margin
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.getControllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty
import javax.swing.Icon

/**
 * Holds data for the UI representation of a forwarded port.
 */
abstract class ForwardedPortUiData(val lifetime: Lifetime, forwardedPort: ForwardedPort? = null) {
  /**
   * The port shown by the row. While it is null, reset() returns at once and leaves every property
   * as it is.
   */
  val forwardedPortProperty = Property(forwardedPort)
  /**
   * Shared status and icon holder. Status changes redraw the local-port cell, and the icon is
   * bound to the STATUS column.
   */
  val statusProperty = PortForwardingStatusProperty()

  /**
   * Text of the remote port box built in asLineInTable. It also supplies the port used as the
   * target of the local URL link.
   */
  internal val remotePortValueProperty = Property("")
  /**
   * Text of the local-port cell. The Pending text box edits it, and updateRowAsExposed overwrites
   * it with the exposed URL.
   */
  internal val localPortValueProperty = Property("")

  abstract val name: String

  abstract val targetPortPrefix: String
  /**
   * Receives the port's targetPortNumber as text on every reset().
   */
  abstract val targetPortValueProperty: IProperty<String>

  abstract val counterpartPortPrefix: String
  /**
   * Set to the assigned socket port by updateStateDependentData when the state is Assigned.
   */
  abstract val counterpartPortValueProperty: IProperty<String>

  /**
   * Kept in step with presentation.name for the current reset lifetime. reset() writes the port's
   * name into it, and later edits are written back to that port.
   */
  val nameProperty: IProperty<String> = Property("")

  abstract val isReadOnly: Boolean
  /**
   * When this becomes true, the handler in createLocalPortWithUrl locks the remote box, the local
   * cell and the name box.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  val descriptionProperty: IProperty<String> = Property("")
  val tooltipProperty = Property("")

  /**
   * Both methods receive the same grid and text box built in asLineInTable. Each returns the
   * control for its own column, so a subclass decides which column shows the editable remote box
   * and which shows the local cell.
   */
  abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl
  abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  abstract val portToForwardOrNull: Int?

  abstract val preferedServerSocketPortNumberOrNull: Int?

  private val myHasError: IOptProperty<Boolean> = OptProperty(false)

  /**
   * Holds the most recent validation result reported by any port text box. A passing box can
   * therefore clear an error that another box raised.
   */
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError

  /**
   * Hook called last in reset(), after the shared target, name and description properties are
   * refreshed.
   */
  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Each reset() ends the previous lifetime in this sequence. That detaches the name and
   * description write-back handlers made for the previous port, so edits reach only the current
   * port.
   */
  private val resetLifetimes = SequentialLifetimes(lifetime)

  init {
    // Reloads the row's properties each time the port property fires.
    forwardedPortProperty.advise(lifetime) { reset() }
  }

  fun reset() {
    val forwardedPort = forwardedPortProperty.value ?: return
    // next() runs before the setters, so the old write-back handlers are already gone. Otherwise
    // loading the new name and description would overwrite the previous port's presentation.
    val resetLifetime = resetLifetimes.next()

    updateTargetPortValueProperty(forwardedPort)
    updateNameProperty(resetLifetime, forwardedPort)
    updateDescriptionProperty(resetLifetime, forwardedPort)
    onReset(forwardedPort)
  }

  /**
   * Returns one control per requested column, in the set's iteration order; a null set gives an
   * empty row. Each call creates new controls whose subscriptions live on the lifetime passed in.
   */
  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {

    val icon = icon(lifetime, statusProperty.icon).also { icon ->
      tooltipProperty.flowInto(lifetime, icon.tooltip)
    }

    val forwardingNameTextBox = textBox(nameProperty, lifetime)

    // The prefix is lowercased and then capitalized, so for example "REMOTE" becomes "Remote".
    val targetPrefix = targetPortPrefix
      .lowercase()
      .replaceFirstChar { it.titlecaseChar() }

    val targetPortPrefixText = richText(targetPrefix.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(margin(20, 0, 20, 0))

    // The counterpart prefix is only lowercased, so "LOCAL" becomes "local".
    val counterpartPrefix = counterpartPortPrefix
      .lowercase()

    val counterpartPortPrefixText = richText(counterpartPrefix.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(margin(20, 0, 20, 0))

    val arrow = richText("→".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

    // The remote box is built before the local cell because the local cell's handlers disable it
    // on success, read-only or exposure.
    val remotePortTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)

    val localPortWithUrlGrid = createLocalPortWithUrl(lifetime, remotePortTextBox, forwardingNameTextBox)

    // Both calls share the same grid and box instances. Whichever column a subclass places them
    // in, the status handlers update the same controls.
    val targetPort: BeControl = getTargetPortControl(localPortWithUrlGrid, remotePortTextBox)
    val counterpartPort: BeControl = getCounterpartPortControl(localPortWithUrlGrid, remotePortTextBox)

    // The when names every column constant, so each requested column maps to a control and none is
    // dropped.
    return columns?.map {
      when (it) {
        PortForwardingBackendControlCenterColumns.STATUS -> icon
        PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixText
        PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPort
        PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrow
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixText
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPort
        PortForwardingBackendControlCenterColumns.NAME -> forwardingNameTextBox
      }
    } ?: emptyList()
  }

  /**
   * Maps a socket state to a status. Assigned with port 50123 sets the counterpart text to "50123"
   * and gives Success, FailedToAssign passes its reason into Error, and NotAssigned gives Pending.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    val status = when (newState) {
      is ServerSocketPortState.Assigned -> {
        // The port text is set before the status, so handlers reacting to Success already see the
        // assigned port.
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }
      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }
    // Setting the status triggers the handler from createLocalPortWithUrl, which calls reset() and
    // redraws the local cell.
    statusProperty.status.set(status)
  }

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  private fun updateNameProperty(lifetime: Lifetime, forwardedPort: ForwardedPort) {
    // A null presentation name shows as empty text.
    nameProperty.set(forwardedPort.presentation.name ?: "")
    // Edits are written back as they are, so clearing the box stores an empty string in
    // presentation.name rather than null.
    nameProperty.advise(lifetime) { forwardedPort.presentation.name = it }
  }

  private fun updateDescriptionProperty(lifetime: Lifetime, forwardedPort: ForwardedPort) {
    descriptionProperty.set(forwardedPort.presentation.description ?: "")
    descriptionProperty.advise(lifetime) { forwardedPort.presentation.description = it }
  }

  /**
   * Copies one port property into another, passing only valid ports. Non-numeric or out-of-range
   * text clears the target to "". For example "abc" gives "", and "8080" is copied unchanged when
   * validPortsRange contains 8080.
   */
  protected fun advisePortValueUpdate(
    lifetime: Lifetime,
    sourcePortProperty: IProperty<String>,
    portToUpdateProperty: IProperty<String>,
  ) {
    sourcePortProperty.advise(lifetime) { portString ->
      val portValue = portString
        .toIntOrNull()
        ?.takeIf { isPortNumberValid(it) }
        ?.let { portString } ?: ""
      portToUpdateProperty.set(portValue)
    }
  }

  /**
   * Parses the text and keeps it only if it is an integer inside validPortsRange. Blank,
   * non-numeric or out-of-range text gives null.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    val key = 48559485806782L.toInt()
    val port = portString.toIntOrNull()
    // The debug messages are built in lambdas, so their strings are decoded only when debug
    // logging is enabled.
    logger.debug { decrypt(-585531471, 585546881, key) + port }
    if (port == null) {
      logger.debug { decrypt(-585531466, 585560852, key) + portString }
      return null
    }
    val isPortValid = isPortNumberValid(port)
    logger.debug { decrypt(-585531465, -585536194, key) + portString + decrypt(-585531468, -585533307, key) + isPortValid }
    if (!isPortValid)
      return null
    logger.debug { decrypt(-585531467, -585551485, key) + port }
    return port
  }

  /**
   * Builds a link that shows the local port text and points to a decoded prefix followed by the
   * remote port text.
   */
  private fun createLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
    return link(localPortValue, lifetime, decrypt(-1286800717, -1286819688, 85960762289575L.toInt()) + remotePortValue)
  }

  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    // The validator comes through the open getter, so subclass overrides apply to this box.
    val remotePortTextBox = textBox(portProperty, lifetime).withValidationRule(lifetime, getRemotePortTextBoxValidator())
    // Every validation result overwrites hasError, including an error that the local port box
    // reported.
    remotePortTextBox.validationResult.advise(lifetime) { errorDescription ->
      myHasError.set(errorDescription.state != ValidationStates.validationPassed)
    }
    return remotePortTextBox
  }

  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    // Starts empty. The handlers below put a single element in it, and each later setElement
    // replaces that element.
    val localPortAndUrlGrid = horizontalGrid {}
    // Every status change first reloads the port data through reset(), then redraws the cell for
    // the new status.
    statusProperty.status.advise(lifetime) {
      reset()
      updatePortStatus(it, remotePortValueTextBox, localPortAndUrlGrid)
    }
    // An exposed port shows its URL and locks the cell. Any other port, or null, redraws the cell
    // from the current status.
    forwardedPortProperty.advise(lifetime) { port ->
      if (port != null && port.configuration.isExposedPort)
        updateRowAsExposed(remotePortValueTextBox, localPortAndUrlGrid)
      else
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortAndUrlGrid)
    }
    // Only the change to true is handled here; this method never re-enables the locked controls.
    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, localPortAndUrlGrid, nameTextBox)
    }
    return localPortAndUrlGrid
  }

  /**
   * Blank text passes, so an empty box is accepted. Non-integer text fails at the parse check, and
   * an integer outside validPortsRange fails with a message that receives the number and the range
   * text. parseInt cannot throw here because toIntOrNull already succeeded.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult = when {
    portString.isBlank() -> ValidationCheckResult(validationState = ValidationStates.validationPassed)
    portString.toIntOrNull() == null -> ValidationCheckResult(description = SplitBackendBundle.message(
      decrypt(-507732272, 507718340, 89348712368576L.toInt())),
                                                              validationState = ValidationStates.validationError)
    !isPortNumberValid(Integer.parseInt(portString)) -> ValidationCheckResult(description = PlatformSplitBundle.message(
      decrypt(-507732271, 507711115, 89348712368576L.toInt()),
      Integer.parseInt(portString),
      PortForwardingConfiguration.validPortsRange.toString()),
                                                                              validationState = ValidationStates.validationError)
    else -> ValidationCheckResult(validationState = ValidationStates.validationPassed)
  }

  /**
   * Open so subclasses can replace the checks. The default adds a check against ports already
   * forwarded on the frontend.
   */
  open fun getLocalPortTextBoxValidator(): (String) -> ValidationCheckResult {
    return { portString -> localPortTextBoxValidatorImpl(portString) }
  }

  open fun getRemotePortTextBoxValidator(): (String) -> ValidationCheckResult {
    return { portString -> remotePortTextBoxValidatorImpl(portString) }
  }

  /**
   * The duplicate check runs only after the basic check passed on non-blank text, which guarantees
   * that parseInt succeeds.
   */
  private fun localPortTextBoxValidatorImpl(portString: String): ValidationCheckResult {
    val defaultCheckResult = validatePortString(portString)
    if (defaultCheckResult.validationState == ValidationStates.validationPassed && portString.isNotBlank()) {
      val portNumber = Integer.parseInt(portString)
      if (isFrontendPortAlreadyForwarded(portNumber))
        return ValidationCheckResult(description = SplitBackendBundle.message(
          decrypt(-191386836, -191387177, 45269146680374L.toInt())),
                                     validationState = ValidationStates.validationError)
    }
    return defaultCheckResult
  }

  /**
   * Same flow as the local validator, but it checks for ports already forwarded on the backend.
   */
  private fun remotePortTextBoxValidatorImpl(portString: String): ValidationCheckResult {
    val defaultCheckResult = validatePortString(portString)
    if (defaultCheckResult.validationState == ValidationStates.validationPassed && portString.isNotBlank()) {
      val portNumber = Integer.parseInt(portString)
      if (isBackendPortAlreadyForwarded(portNumber))
        return ValidationCheckResult(description = SplitBackendBundle.message(
          decrypt(1845606941, -1845601690, 34443792100614L.toInt())),
                                     validationState = ValidationStates.validationError)
    }
    return defaultCheckResult
  }

  /**
   * Reads the controller session's forwarded ports on each call, so the check reflects ports added
   * or removed after the row was built.
   */
  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    val forwardedPorts = PerClientPortForwardingManager.getInstance(getControllerSession(application)).ports
    return ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, port).isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    val forwardedPorts = PerClientPortForwardingManager.getInstance(getControllerSession(application)).ports
    return ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, port).isNotEmpty()
  }

  /**
   * Redraws the local cell, icon and tooltip for a status. Success shows the URL link and locks
   * the remote box, Pending shows an editable local-port box, and Error shows the error message as
   * a label. The icon and tooltip are written only after the cell is set.
   */
  private fun updatePortStatus(status: PortForwardingStatus, remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid) {
    var icon: Icon = errorIcon
    var tooltip = errorTooltipMessage
    val forwardedPort = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value
    when (status) {
      is PortForwardingStatus.Success -> {
        val localUrlControl = createLocalUrlLink(lifetime, localPortValue, remotePortValue)
        localPortWithUrlGrid.setElement(localUrlControl)
        remotePortValueTextBox.enabled.set(false)
        // without a port the error icon and tooltip are kept
        if (forwardedPort != null) {
          // Icon and tooltip from the port's presentation take precedence over the default
          // forwarded pair.
          icon = forwardedPort.presentation.icon ?: forwardedIcon
          tooltip = forwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
        }
      }
      is PortForwardingStatus.Pending -> {
        icon = status.defaultIcon
        tooltip = status.getMessage(forwardedPort)

        // Each Pending redraw creates a new box, and its subscriptions use the constructor's
        // lifetime rather than the lifetime of the row.
        val localPortTextBox = textBox(localPortValueProperty, lifetime)
          .withValidationRule(lifetime, getLocalPortTextBoxValidator())
          .also {
            it.validationResult.advise(lifetime) { errorDescription ->
              myHasError.set(errorDescription.state != ValidationStates.validationPassed)
            }
          }

        localPortWithUrlGrid.setElement(localPortTextBox)
      }
      is PortForwardingStatus.Error -> {
        icon = errorIcon
        tooltip = errorTooltipMessage

        val errorLabel = label(errorTooltipMessage)
        localPortWithUrlGrid.setElement(errorLabel)
      }
    }
    tooltipProperty.set(tooltip)
    statusProperty.icon.set(icon)
  }

  private fun updateRowAsReadonly(remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, nameTextBox: BeTextBox) {
    tooltipProperty.set(readOnlyTooltipText)
    // The link is built from the port texts as they are at the moment read-only turns on.
    localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, localPortValueProperty.value, remotePortValueProperty.value))
    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(forwardPortValueTextBox: BeTextBox, forwardToUrlGrid: BeGrid) {
    // Returns without change unless the configuration is a UrlExposure. The exposed URL then
    // becomes both the cell text and the link target.
    val urlExposure = forwardedPortProperty.value?.configuration as? PortConfiguration.UrlExposure ?: return
    localPortValueProperty.set(urlExposure.exposedUrl)
    forwardToUrlGrid.setElement(link(localPortValueProperty.value, lifetime, urlExposure.exposedUrl))
    forwardPortValueTextBox.enabled.set(false)
    forwardToUrlGrid.enabled.set(false)
  }

  /**
   * Companion fields initialize in declaration order. The decoding tables and the cache must
   * therefore stay above errorTooltipMessage and the other messages decoded during initialization.
   */
  companion object {
    // XOR keys applied by character position when unpacking the string blobs
    private val chunkKeys = intArrayOf(79, 107, 3, 37, 120, 75, 9)

    // Substitution table that derives a string's key from its first character
    private val shiftTable = intArrayOf(
      197, 207, 161, 233, 63, 146, 125, 220, 103, 230,
      173, 148, 0, 137, 126, 106, 210, 228, 34, 203,
      157, 163, 9, 205, 65, 54, 136, 88, 135, 117,
      38, 129, 153, 47, 85, 16, 17, 255, 22, 29,
      239, 10, 172, 190, 232, 45, 90, 99, 143, 111,
      181, 46, 78, 35, 26, 13, 241, 191, 221, 58,
      186, 170, 81, 131, 175, 219, 48, 200, 198, 43,
      21, 119, 44, 2, 59, 11, 154, 249, 140, 12,
      23, 100, 68, 69, 32, 102, 211, 159, 95, 244,
      138, 223, 139, 236, 31, 39, 134, 53, 42, 226,
      19, 70, 183, 216, 64, 178, 89, 113, 242, 227,
      184, 182, 49, 50, 74, 6, 174, 109, 114, 121,
      97, 56, 238, 208, 185, 201, 57, 61, 115, 122,
      150, 52, 62, 180, 73, 72, 55, 116, 193, 166,
      235, 128, 252, 24, 212, 167, 77, 80, 151, 91,
      18, 215, 237, 254, 82, 149, 229, 37, 132, 33,
      160, 192, 1, 105, 20, 234, 75, 142, 15, 86,
      253, 118, 202, 155, 98, 120, 194, 84, 94, 189,
      176, 41, 218, 158, 79, 251, 92, 28, 187, 156,
      3, 25, 93, 204, 162, 110, 83, 104, 96, 196,
      27, 30, 195, 209, 4, 248, 112, 179, 14, 164,
      243, 245, 168, 165, 217, 141, 246, 66, 145, 123,
      5, 133, 36, 147, 87, 124, 107, 71, 225, 7,
      51, 127, 214, 188, 222, 152, 169, 177, 206, 199,
      250, 171, 144, 224, 60, 213, 108, 8, 67, 130,
      247, 231, 40, 101, 76, 240,
    )

    // Encoded string table unpacked from the embedded blobs; entries are decoded lazily by [decrypt]
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(39).also { table ->
      val count = unpackBlob("\u0006\u0022Jl1\u0002\u0040\u0006", 8, 100, table, 0)
      // The second blob continues filling the table at the index returned for the first one.
      unpackBlob("\u001f\u003bSu\u0028\u001bY\u001f\u003bSu\u0028\u001b\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u000d\u003b\u0019w\u0087\u007d\u00b4\u0092\u00fa\u0081k\u005c\u00a1l\u0016\u001f\u0097\u00f3\u009e\u00a8\u007d\u0096\u003f9\u0094j\u00fa\u00eb\u008f\u00aa8\u00a3\u0024\u001b\u00e5DT\u0005\u0004\u0012\u0090\u002e\u00c4\u000b\u00eb1\u0012\u00d8\u00e3c\u007c\u00bc\u0092\u00d1\u0000\u000c\u008a\u00fd\u0099\u0001\u007cy\u00c3\u0090\u00ec\u00dc\u0001\u008b\u0011\u009d\u0007\u009a\u00f0Yr\u00ad\u001c\u00889h\u008e\u0015\u008b\u0040\u001f\u0017\u0001\u001f\u0001\u001f\u0001\u001f\u0013\u00d3\u00dfp\u00a3\u0010mS3j\u00da\u00dbgT\u00ac\u00e0\u00c3\u009dG\u0025\u0011t\u008b\u00ba\u001d\u008f\u000b\u00bbc\u001a\u00c1T\u005eo\u0095K\u0000\u0097\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0001\u001f\u0011\u00aa\u00d1\u00efCT6\u00cf\u00b6m\u0018\u0025Z\u001c\u00f5\u00a1\u00be\u00b2\u0012p4g\u00ba\u0092\u008dR\u00fcV\u00ab\u00a6\u00adz\u00e4\u00d1\u00d2\u009a\u007e\u0001\u001f\u0001\u001f\u0012B\u0001\u00e5T\u0080\u003fNy\u005f\u0093\u007dN\u0080\u0082\u007ds\u00c4\u00ba\u0001\u001f\u0016\u0027\u0094I\u00e6\u0015i\u00fc\u00b3\u0009\u00ca\u00b7e\u00d9\u00e4K\u00dc\u00a4\u005c\u00b5\u009f\u003b\u008b\u0001\u001f\u0016\u0097\u008d\u005f\u00c5\u00d7\u000d\u00a4\u003f\u0002\u005b\u00d6W\u00f5\u00b6\u00c4\u0013\u000d\u009b\u00ec\u00cb\u00a7W", 13, 125, table, count)
    }
    /**
     * Cache of decoded strings, indexed by the same slot as encryptedStrings.
     */
    private val decryptedStrings = arrayOfNulls<String>(39)

    private val logger: Logger = logger<Companion>()

    private val errorTooltipMessage = SplitBackendBundle.message(decrypt(-398023112, -398026709, 75016296804638L.toInt()))
    private val errorIcon = AllIcons.General.BalloonError

    private val forwardedStateTooltipMessage = SplitBackendBundle.message(decrypt(-398023106, -398024422, 75016296804638L.toInt()))
    private val forwardedIcon = AllIcons.General.InspectionsOK

    private val readOnlyTooltipText = SplitBackendBundle.message(decrypt(-398023108, -398004315, 75016296804638L.toInt()))

    /**
     * The single range check shared by the validators, getValidPortNumberOrNull and
     * advisePortValueUpdate.
     */
    private fun isPortNumberValid(port: Int): Boolean {
      return port in PortForwardingConfiguration.validPortsRange
    }

    // The blob is a sequence of chunks; each chunk after the first is preceded by a character holding its length
    private fun unpackBlob(blob: String, firstLength: Int, mask: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var position = 0
      while (true) {
        // Each chunk becomes one table entry. Its characters are XORed with the mask combined with
        // chunkKeys, cycled by index within the chunk, so the key index restarts at 0 for every
        // chunk.
        val chars = blob.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (mask xor chunkKeys[i % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        position += length
        // Returns the next free table index, which the caller passes as the start of the next
        // blob.
        if (position >= blob.length) return count
        // The length of the next chunk is the code of this character, and that character itself is
        // skipped.
        length = blob[position].code
        position++
      }
    }

    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // The low 16 bits of id, key and a fixed constant XORed together give the slot that indexes
      // both tables.
      val slot = (id xor key xor 0xffff9704.toInt()) and 0xffff
      // Each slot is decoded once, and later calls return the cached, interned string.
      decryptedStrings[slot]?.let { return it }
      // Throws a NullPointerException if the slot holds no encoded entry.
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The first character, still encoded, selects a shift from shiftTable by its low byte.
      val shift = shiftTable[chars[0].code and 0xff]
      val mixed = seed xor key
      // The even key is the low byte of seed xor key and the odd key is the next byte. Each is
      // reduced by the shift and wrapped into 0..255.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each character, the key rotates right by 3 within 8 bits and is XORed with the
          // decoded character, so each character depends on the earlier ones of the same parity.
          // For example, key 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and cached, so repeated lookups of a slot return the same string instance.
      val result = String(chars).intern()
      decryptedStrings[slot] = result
      return result
    }
  }
}
