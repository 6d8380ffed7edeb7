/*
 * Prepares and launches the backend in unattended host mode. premain must run before start,
 * because start reads the needsToStoreNewUiInStart flag that premain sets. premain settles the new
 * UI value for the session through a method found by reflection. start then applies settings
 * through reflective setters, resets the editor color scheme when the UI was switched, parses the
 * -l and -p options, records restart arguments and initialises the host manager. All literal text
 * comes from decryptString, which decodes entries of a pool built once by unpackStrings and caches
 * each result.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.getApplication
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Files

/**
 * Entry points for starting the IDE backend in unattended host mode.
 */
object UnattendedStarterUtil {
  /**
   * Filled once when the object is initialised, before any method can call decryptString. Each
   * entry stays encoded until decryptString first asks for its slot.
   */
  private val encryptedStrings: Array<String?> = unpackStrings()
  /**
   * Runs parallel to encryptedStrings and has the same 29 slots. A slot stays null until
   * decryptString decodes it, and later calls return the cached string.
   */
  private val decryptedStrings = arrayOfNulls<String>(29)
  private val logger: Logger = Logger.getInstance(UnattendedStarterUtil::class.java)
  /**
   * Set only by premain, and only when it overrides the UI flag. start reads it to decide whether
   * to reset the global color scheme.
   */
  private var needsToStoreNewUiInStart = false

  internal fun premain() {
    // Every decryptString call here passes key.toInt(), the low 32 bits of this constant, and that
    // value takes part in choosing the pool slot. Changing the constant therefore changes which
    // strings the ids resolve to.
    val key = 120176422628371L
    val lookupArgs = ReflectiveCalls.packArguments(decryptString(1057286140, -1057291915, key.toInt()))
    val valueLookup = ReflectiveCalls.lookupMethod(3391402870247368526L, key)
    // The invoke call uses a null receiver, so the looked-up method must be static. It returns the
    // raw stored value, or null.
    val rawValue = try {
      valueLookup.invoke(null, *lookupArgs) as String?
    }
    catch (e: InvocationTargetException) {
      // Rethrows the exception raised inside the invoked method rather than the reflection
      // wrapper, so callers see the real failure.
      throw e.targetException
    }
    // A null here means no usable stored value, which sends control to the config-directory check
    // below.
    var storedNewUi: Boolean? = UnattendedHostManager.toBooleanWithNumerics(rawValue)

    if (storedNewUi != null) {
      logger.info(decryptString(1057286141, -1057272320, key.toInt()) + storedNewUi + decryptString(1057286142, 1057261299, key.toInt()))
    }
    else {
      // This is reached only when nothing was stored. If the resolved entry is missing, the
      // install counts as fresh and the new UI is chosen. If the entry exists, storedNewUi stays
      // null and no override happens.
      val path = PathManager.getConfigDir().resolve(decryptString(1057286143, -1057291763, key.toInt()))
      // No config directory yet: treat it as a fresh installation
      if (!Files.exists(path)) {
        logger.info(decryptString(1057286137, 1057292002, key.toInt()))
        storedNewUi = true
      }
    }

    // The override happens only when a value was found and differs from the current one. For
    // example, a stored false while isNewUI() is true overrides the session to false and sets the
    // flag for start.
    if (storedNewUi != null && storedNewUi != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(storedNewUi)
      needsToStoreNewUiInStart = true
    }
    // Unattended mode is set in every branch, whether or not the UI was overridden.
    UnattendedHostManager.getInstance().isUnattendedMode = true
  }

  /**
   * Makes up to three calls to the same reflectively looked-up static method, each with two pooled
   * string arguments. The first call happens only when all projects are to be trusted; the other
   * two always run. Each call unwraps InvocationTargetException the same way premain does.
   */
  private fun setupInitialConfiguration() {
    val key = 127996956699775L
    logger.info(decryptString(1658660758, 1658662566, key.toInt()))

    if (UnattendedHostManager.shouldTrustAllProjects) {
      val trustArgs = ReflectiveCalls.packArguments(decryptString(1658660759, -1658658234, key.toInt()),
                                                    decryptString(1658660760, -1658655178, key.toInt()))
      val trustSetter = ReflectiveCalls.lookupMethod(-1633875908740369959L, key)
      try {
        trustSetter.invoke(null, *trustArgs)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }

    val firstArgs = ReflectiveCalls.packArguments(decryptString(1658660761, 1658672731, key.toInt()),
                                                  decryptString(1658660762, -1658671510, key.toInt()))
    val firstSetter = ReflectiveCalls.lookupMethod(-1633875908740369959L, key)
    try {
      firstSetter.invoke(null, *firstArgs)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }

    val secondArgs = ReflectiveCalls.packArguments(decryptString(1658660763, 1658652906, key.toInt()),
                                                   decryptString(1658660764, 1658662429, key.toInt()))
    val secondSetter = ReflectiveCalls.lookupMethod(-1633875908740369959L, key)
    try {
      secondSetter.invoke(null, *secondArgs)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * Parses with stopAtNonOption set to true, so parsing stops at the first token it does not
   * recognise, and that token and everything after it are returned. For example, ["-p", "5990",
   * "foo", "-l", "x"] yields ["foo", "-l", "x"].
   */
  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val parser = DefaultParser()
    val options = buildCommonRemoteModeCliOptions()
    return parser.parse(options, args.toTypedArray(), true).args
  }

  /**
   * overrideOptionSet replaces the common -l/-p set entirely. The option reads below still look
   * for 'p' and 'l', so a replacement set that lacks them leaves the port at defaultPort and the
   * address null.
   */
  suspend fun start(defaultPort: PortSpec, args: List<String>, overrideOptionSet: Options? = null) {
    val key = 122973957816527L
    if (getApplication().isHeadlessEnvironment) {
      IconManager.activate(null)
    }

    // Initial settings are applied first, and then the install path is checked.
    setupInitialConfiguration()
    CustomInstallPathHelper.checkPath()

    // Runs only when premain switched the UI for this session. ModalityState.any() lets the scheme
    // reset run on the EDT even while a modal dialog is open.
    if (needsToStoreNewUiInStart) {
      @Suppress("BlockingMethodInNonBlockingContext")
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        EditorColorsManager.getInstance().setGlobalScheme(
          EditorColorsManager.getInstance().getScheme(EditorColorsScheme.DEFAULT_SCHEME_NAME))
      }
    }

    val options = overrideOptionSet ?: buildCommonRemoteModeCliOptions()

    val parser = DefaultParser()
    // Unknown tokens are tolerated only with the default option set. With an override set,
    // stopAtNonOption is false, so an unrecognised option makes parse throw.
    val commandLine = parser.parse(options, args.toTypedArray(), overrideOptionSet == null)

    // "-p 5990" becomes FixedPort(5990), and a missing -p falls back to defaultPort. A value that
    // is not a number throws NumberFormatException from toInt.
    val serverPort = commandLine.getOptionValue('p')?.toInt()?.let { FixedPort(it) } ?: defaultPort
    // getByName may perform a name lookup and throws if the host cannot be resolved. A missing -l
    // leaves the address null for initUnattendedMode.
    val bindAddress: InetAddress? = commandLine.getOptionValue('l')?.let {
      InetAddress.getByName(it)
    }
    // Restart arguments begin with one fixed pooled token. The -l and -p values are then appended
    // in that order, each preceded by its own pooled token, so a restart reuses the same address
    // and port.
    val restartArgs: MutableList<String> = mutableListOf(decryptString(-454210768, 454218741, key.toInt()))
    commandLine.getOptionValue('l')?.let {
      restartArgs += listOf(decryptString(-454210767, 454211384, key.toInt()), it)
    }

    commandLine.getOptionValue('p')?.let {
      restartArgs += listOf(decryptString(-454210766, -454202121, key.toInt()), it)
    }
    // This must happen before initUnattendedMode, so the restart arguments are already registered
    // once the host is running.
    Restarter.setMainAppArgs(restartArgs)

    UnattendedHostManager.getInstance().initUnattendedMode(bindAddress, serverPort)
    // Relies on initUnattendedMode having produced a link; a null link throws here.
    val directLink = UnattendedHostManager.getInstance().remoteDevDirectLink()!!
    // The link goes both to standard output and to the log.
    println(decryptString(-454210765, 454197556, key.toInt()) + directLink)
    logger.info(decryptString(-454210764, 454205653, key.toInt()) + directLink)
  }

  /**
   * Shared by stripRemoteDevArguments and start, so both recognise the same -l and -p flags. Each
   * flag takes exactly one argument, and its long name, description and argument name come from
   * the pool.
   */
  internal fun buildCommonRemoteModeCliOptions(): Options {
    val key = 66668196049467L
    val allOptions = Options()

    allOptions.addOption(Option.builder("l")
                           .longOpt(decryptString(-1713669694, -1713683028, key.toInt()))
                           .desc(decryptString(-1713669693, -1713675441, key.toInt()))
                           .hasArg()
                           .argName(decryptString(-1713669684, -1713683934, key.toInt()))
                           .build())
    allOptions.addOption(Option.builder("p")
                           .longOpt(decryptString(-1713669683, -1713684523, key.toInt()))
                           .desc(decryptString(-1713669682, 1713696922, key.toInt()))
                           .hasArg()
                           .argName(decryptString(-1713669681, 1713681351, key.toInt()))
                           .build())
    return allOptions
  }

  // Unpacks the length-prefixed, XOR-masked string pool (two packed sources).
  private fun unpackStrings(): Array<String?> {
    // Both packed sources together fill this pool. Their segment count must not exceed 29, or
    // count runs past the array.
    val pool = arrayOfNulls<String>(29)
    var count = 0
    var packed = "7Q\u00aa6\u00a2\u00c25\u0081\u00bd\u00b3\u00ea\u00e30\u001d\u0095\u00da\u002d\u0014\u00c7\u00e4\u00e5\u0029\u0008s\u003e\u0017\u0026\u0018\u008f1U\u009d\u00f6A\u000a\u00e1\u0012\u00b3\u00cc\u001c\u00feW\u00ab\u00ed\u00a5\u00ca\u0022\u00b4z\u00115g\u00f0\u008e\u00ffz\u0006\u00a8Cl\u00bc\u008f\u001a\u00feC8\u005f\u0007\u00c7\u00a6\u0013y\u00b4\u00e6\u00d2\u0001T\u0020\u001eG5\u001dD\u007d1\u0091\u0084\u00f8V\u00ca\u0008l\u00e0\u003c\u0094\u0017i\u0082\u008be0Xp\u00252\u0018e\u00f2\u00c3\u00ae\u003baf\u007c\u00cb\u005f\u000e\u007d6\u00c4\u008f\u00d9\u00b8\u0094\u003d\u00a3\u0092\u0023\u00c5\u00f0v0\u0092\u00fe\u00cd\u002e\u009b\u00c2\u000c\u00e1\u0025\u00d8\u00a4\u0010S\u00224sW\u0096\u000b\u00ef\u0098\u0016\u00c3c\u0088\u0095\u0025\u003eO\u00c6Y\u00a4\u00e4\u009e\u00a9\u00ec\u00b6v\u0016\u001b\u00b3\u005f\u000a\u0015\u003b\u0098\u005c\u0029\u00a5\u0004pBt\u00ad\u0082\u00b9\u00bc\u00930z\u000e"
    var packedLength = packed.length
    // The first segment's length is given here rather than read from the packed text. Every later
    // segment is preceded by a character holding its length.
    var segmentLength = '\u0019'.code
    var position = -1
    var mask = 117
    var secondPass = false
    while (true) {
      // Steps past the length character; on the first pass this moves position from -1 to 0.
      position++
      val chars = packed.substring(position, position + segmentLength).toCharArray()
      var index = 0
      do {
        // The per-character key is mask xor salt. For index 0 on the first pass that is 117 xor 12
        // = 121, and with mask 47 on the second pass it is 47 xor 12 = 35.
        val salt = when (index % 7) {
          0 -> 12
          1 -> 66
          2 -> 71
          3 -> 41
          4 -> 112
          5 -> 29
          else -> 96
        }
        chars[index] = (chars[index].code xor (mask xor salt)).toChar()
        index++
      }
      while (index < chars.size)
      pool[count++] = String(chars).intern()
      // Leaves position on the next segment's length character, or at the end of the packed text.
      position += segmentLength
      if (position < packedLength) {
        segmentLength = packed[position].code
        continue
      }
      // The loop ends only after the second source is exhausted. When the first source runs out,
      // it switches to the second with a new first length and mask.
      if (secondPass) {
        break
      }
      packed = "\u002b\u002a\u00e6\u00b7\u001e\u0026\u000b\u00e9\u000c\u00c0\u00f1dl\u0040\u00b2\u002a\u009b\u00cb\u005f\u0025\u007d\u0025\u0086\u0015\u0007A\u00ac\u00be\u0014\u00f9x\u000c\u008a\u00afP\u0005\u00fb\u00e7\u00b5i\u0060\u001b\u003f\u00cd\u00ca\u00d4\u00a1\u00ec\u00f1\u0009\u007c\u005e\u0099\u0014\u005f\u00a4\u00078\u00ce\u002az\u0012\u0093\u00a2\u005e\u0099A\u002a\u005f\u0005\u0008\u00a1\u00cb\u00a1\u00af\u0001\u000e\u0001\u000e\u0001\u000e\u0004\u002f\u007f\u00ff\u00b2\u0002\u002f\u0060\u00021\u00ee\u000b\u003e\u005f\u00a1\u00ac\u0002\u00a8\u00a9\u00ff\u009ej\u005e\u0024\u0094\u00eb\u0000\u0001kM\u005da\u00e9\u00ac\u007fGVZY\u00f2\u00ae\u00a5\u00fb\u00ce\u00e2\u00e5FU\u00ab\u003b\u00cc\u008d\u0010Q\u00c1\u00cc\u00e5D\u0081\u00cb\u0001\u000e\u0008\u0015\u00be\u003cL\u00ad\u00ef\u0097U\u001bPf\u002f\u00fd\u003a\u0002Y\u0018\u00c6C\u00ec\u007f\u00ce\u0000\u00aards\u0093\u000e\u00e6\u00dc\u00cc\u002d\u00b1\u0085\u008e\u0007T\u00e4\u00af\u00ad\u002a\u0008\u005b\u0004\u005e\u00ae\u00cb\u0088\u0018X\u00ae\u000b\u0088\u002fm\u000dW\u0060G\u00ec\u00ac\u0099\u000c\u00c0H\u0086\u0092\u00fa4A\u0060\u00deJ\u0006\u0012\u007c\u0080\u009d\u00e7\u001d"
      packedLength = packed.length
      segmentLength = '\u0004'.code
      // Reset to -1 so that the increment at the top of the loop starts the second source at 0.
      position = -1
      mask = 47
      secondPass = true
    }
    return pool
  }

  // Decodes a pooled string on first use and caches the result.
  private fun decryptString(id: Int, salt: Int, key: Int): String {
    // Folds id, key and a fixed constant into a 16-bit slot index. The index must fall below 29,
    // or the array access throws.
    val slot = (id xor key xor 0xffffcbef.toInt()) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The offset is picked from the low byte of the still-encoded first character, read before
      // the loop below overwrites it.
      val offset = when (chars[0].code and 0xff) {
        0 -> 151
        1 -> 75
        2 -> 89
        3 -> 60
        4 -> 120
        5 -> 184
        6 -> 128
        7 -> 121
        8 -> 205
        9 -> 233
        10 -> 132
        11 -> 141
        12 -> 214
        13 -> 243
        14 -> 64
        15 -> 76
        16 -> 117
        17 -> 65
        18 -> 249
        19 -> 231
        20 -> 12
        21 -> 36
        22 -> 158
        23 -> 111
        24 -> 142
        25 -> 24
        26 -> 222
        27 -> 19
        28 -> 32
        29 -> 164
        30 -> 219
        31 -> 216
        32 -> 88
        33 -> 188
        34 -> 1
        35 -> 71
        36 -> 102
        37 -> 187
        38 -> 183
        39 -> 203
        40 -> 136
        41 -> 97
        42 -> 245
        43 -> 21
        44 -> 163
        45 -> 74
        46 -> 57
        47 -> 93
        48 -> 206
        49 -> 157
        50 -> 114
        51 -> 51
        52 -> 25
        53 -> 124
        54 -> 61
        55 -> 209
        56 -> 29
        57 -> 86
        58 -> 191
        59 -> 242
        60 -> 221
        61 -> 240
        62 -> 167
        63 -> 200
        64 -> 196
        65 -> 73
        66 -> 96
        67 -> 215
        68 -> 62
        69 -> 118
        70 -> 186
        71 -> 148
        72 -> 66
        73 -> 105
        74 -> 160
        75 -> 137
        76 -> 116
        77 -> 165
        78 -> 42
        79 -> 204
        80 -> 122
        81 -> 177
        82 -> 138
        83 -> 83
        84 -> 17
        85 -> 6
        86 -> 81
        87 -> 52
        88 -> 84
        89 -> 193
        90 -> 161
        91 -> 22
        92 -> 149
        93 -> 252
        94 -> 220
        95 -> 7
        96 -> 210
        97 -> 195
        98 -> 46
        99 -> 112
        100 -> 47
        101 -> 228
        102 -> 199
        103 -> 208
        104 -> 26
        105 -> 101
        106 -> 15
        107 -> 218
        108 -> 139
        109 -> 55
        110 -> 9
        111 -> 126
        112 -> 194
        113 -> 201
        114 -> 79
        115 -> 98
        116 -> 153
        117 -> 237
        118 -> 0
        119 -> 3
        120 -> 232
        121 -> 255
        122 -> 234
        123 -> 150
        124 -> 133
        125 -> 225
        126 -> 27
        127 -> 8
        128 -> 147
        129 -> 10
        130 -> 109
        131 -> 107
        132 -> 94
        133 -> 103
        134 -> 156
        135 -> 227
        136 -> 131
        137 -> 53
        138 -> 217
        139 -> 11
        140 -> 168
        141 -> 70
        142 -> 224
        143 -> 130
        144 -> 207
        145 -> 113
        146 -> 175
        147 -> 16
        148 -> 135
        149 -> 229
        150 -> 99
        151 -> 178
        152 -> 169
        153 -> 250
        154 -> 48
        155 -> 154
        156 -> 179
        157 -> 176
        158 -> 159
        159 -> 145
        160 -> 38
        161 -> 95
        162 -> 49
        163 -> 253
        164 -> 166
        165 -> 63
        166 -> 108
        167 -> 246
        168 -> 82
        169 -> 226
        170 -> 106
        171 -> 30
        172 -> 213
        173 -> 80
        174 -> 254
        175 -> 78
        176 -> 125
        177 -> 170
        178 -> 244
        179 -> 68
        180 -> 90
        181 -> 127
        182 -> 41
        183 -> 56
        184 -> 180
        185 -> 92
        186 -> 238
        187 -> 212
        188 -> 172
        189 -> 45
        190 -> 77
        191 -> 72
        192 -> 44
        193 -> 235
        194 -> 192
        195 -> 211
        196 -> 13
        197 -> 174
        198 -> 39
        199 -> 248
        200 -> 152
        201 -> 110
        202 -> 119
        203 -> 67
        204 -> 189
        205 -> 18
        206 -> 202
        207 -> 59
        208 -> 146
        209 -> 144
        210 -> 43
        211 -> 162
        212 -> 198
        213 -> 14
        214 -> 143
        215 -> 223
        216 -> 87
        217 -> 239
        218 -> 190
        219 -> 4
        220 -> 236
        221 -> 185
        222 -> 241
        223 -> 134
        224 -> 247
        225 -> 181
        226 -> 50
        227 -> 182
        228 -> 34
        229 -> 251
        230 -> 129
        231 -> 173
        232 -> 33
        233 -> 23
        234 -> 91
        235 -> 104
        236 -> 31
        237 -> 35
        238 -> 5
        239 -> 85
        240 -> 37
        241 -> 155
        242 -> 115
        243 -> 123
        244 -> 69
        245 -> 140
        246 -> 197
        247 -> 20
        248 -> 40
        249 -> 28
        250 -> 2
        251 -> 100
        252 -> 58
        253 -> 54
        254 -> 171
        else -> 230
      }
      val mixed = salt xor key
      // Subtracting the offset can go below zero, so 256 is added to keep both masks in 0..255.
      // For example, a low byte of 10 with offset 151 gives -141, which becomes 115.
      var evenMask = (mixed and 0xff) - offset
      if (evenMask < 0) {
        evenMask += 256
      }
      // The odd-position mask starts from the second byte of salt xor key instead of the low byte.
      var oddMask = ((mixed and 0xffff) ushr 8) - offset
      if (oddMask < 0) {
        oddMask += 256
      }
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenMask).toChar()
          // Rotates the mask right by 3 within 8 bits and then mixes in the just-decoded
          // character. So 115 rotates to 110 before the xor, and each mask depends on all earlier
          // decoded characters of the same parity.
          evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[index].code) and 0xff
        }
        else {
          chars[index] = (chars[index].code xor oddMask).toChar()
          oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[index].code) and 0xff
        }
      }
      // Interned and cached, so repeated calls for one slot return the same instance without
      // decoding again.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
