/*
 * Handles a request, arriving from an external command line, to show a dialog named by
 * requestedDialog, and returns a CliResult. The name is compared with strings decoded at run time.
 * Three names run an action through the ShowDialogStarter. One name opens the plugin manager
 * configurable and one opens the full settings dialog, both against the default project. Any other
 * name, or none, shows an error dialog and returns exit code 1. The companion's initializer fills
 * a 17-slot table of encoded strings once, and decodeString decodes each entry lazily and caches
 * it in a second array.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

/**
 * Holds the requested dialog name, which may be null, and the starter that runs actions; process
 * serves the request.
 */
class ShowDialogStarterProcessExternalCommandLine2(private val requestedDialog: String?, private val starter: ShowDialogStarter) {
  /**
   * Suspends while fetching services; every recognized branch returns CliResult.OK without looking
   * at what the dialog or action returned.
   */
  suspend fun process(): CliResult {
    // Runs before dispatch for every request, recognized or not, and its result is not kept.
    UnattendedHostRemoteControlHandler.getForwardedPortUiData()
    // requestedDialog is nullable while every branch label is a non-null decoded string, so null
    // never matches and falls through to the error path.
    when (requestedDialog) {
      decodeString(
        1879497955, 1879479300, -1879500572
      ) -> {
        // Each of the first three branches only passes a second decoded string to the starter and
        // reports success once invokeAction returns.
        starter.invokeAction(decodeString(1879497960, 1879479651, -1879500572))
        return CliResult.OK
      }
      decodeString(
        1879497954, -1879502685, -1879500572
      ) -> {
        starter.invokeAction(decodeString(1879497963, 1879476125, -1879500572))
        return CliResult.OK
      }
      decodeString(
        1879497957, -1879490222, -1879500572
      ) -> {
        starter.invokeAction(decodeString(1879497962, 1879504092, -1879500572))
        return CliResult.OK
      }
      decodeString(
        1879497952, -1879501329, -1879500572
      ) -> {
        val project = defaultProject()
        val configurable = PluginManagerConfigurable()
        try {
          // The return value of editConfigurable is ignored, so the result is OK however the
          // dialog is closed.
          ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
        }
        finally {
          // Disposing in finally releases the configurable's UI resources even when
          // editConfigurable throws.
          configurable.disposeUIResources()
        }
        return CliResult.OK
      }
      decodeString(
        1879497953, -1879477855, -1879500572
      ) -> {
        val project = defaultProject()
        // The groups built for the default project are spread into the vararg parameter of
        // showSettingsDialog.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, *ShowSettingsUtilImpl.getConfigurableGroups(project, true))
        return CliResult.OK
      }
    }
    // The bundle message takes the requested name as its argument, or a decoded fallback when the
    // name is null, so the message always gets an argument.
    val errorMessage = CodeWithMeUnattendedHostBundle.message(
      decodeString(1879497965, 1879505071, -1879500572),
      requestedDialog ?: decodeString(1879497964, -1879477748, -1879500572)
    )
    Messages.showErrorDialog(
      errorMessage, CommonBundle.message(
        decodeString(1879497967, 1879494514, -1879500572)
      )
    )
    // Exit code 1 carries the same text that the error dialog showed.
    return CliResult(
      1,
      errorMessage
    )
  }

  private suspend fun defaultProject(): Project {
    // Casting the application to ComponentManagerEx gives access to getServiceAsync, which
    // suspends until the ProjectManager service is available.
    return (application as ComponentManagerEx).getServiceAsync(ProjectManager::class.java).defaultProject
  }

  companion object {
    // the strings of this class are kept encrypted and decoded on first use
    private val encodedStrings: Array<String?>
    /**
     * Parallel to encodedStrings; a null slot means that entry has not been decoded yet.
     */
    private val decodedStrings: Array<String?>

    private fun decodeString(offset: Int, key: Int, stringNumber: Int): String {
      // The three-way xor is cut to 16 bits, and the result has to fall in 0..16 because both
      // arrays have 17 slots, or the access throws.
      val index = (offset xor stringNumber xor -0x3bfb) and 0xFFFF
      if (decodedStrings[index] == null) {
        // toCharArray gives a copy, so encodedStrings is never changed by decoding.
        val result = encodedStrings[index]!!.toCharArray()
        // The low byte of the first encoded character picks a shift from a fixed table covering 0
        // to 254, and 255 takes the else branch.
        val shift = when (result[0].code and 0xff) {
          0 -> 231
          1 -> 69
          2 -> 37
          3 -> 171
          4 -> 116
          5 -> 205
          6 -> 25
          7 -> 119
          8 -> 228
          9 -> 199
          10 -> 14
          11 -> 241
          12 -> 227
          13 -> 29
          14 -> 53
          15 -> 156
          16 -> 9
          17 -> 157
          18 -> 197
          19 -> 111
          20 -> 88
          21 -> 169
          22 -> 146
          23 -> 244
          24 -> 114
          25 -> 142
          26 -> 115
          27 -> 70
          28 -> 90
          29 -> 20
          30 -> 23
          31 -> 74
          32 -> 28
          33 -> 73
          34 -> 132
          35 -> 98
          36 -> 206
          37 -> 167
          38 -> 77
          39 -> 107
          40 -> 230
          41 -> 203
          42 -> 103
          43 -> 10
          44 -> 72
          45 -> 170
          46 -> 41
          47 -> 229
          48 -> 48
          49 -> 195
          50 -> 165
          51 -> 173
          52 -> 45
          53 -> 64
          54 -> 217
          55 -> 188
          56 -> 139
          57 -> 186
          58 -> 19
          59 -> 222
          60 -> 118
          61 -> 239
          62 -> 225
          63 -> 85
          64 -> 112
          65 -> 40
          66 -> 87
          67 -> 92
          68 -> 102
          69 -> 31
          70 -> 126
          71 -> 13
          72 -> 51
          73 -> 210
          74 -> 129
          75 -> 194
          76 -> 149
          77 -> 8
          78 -> 219
          79 -> 24
          80 -> 30
          81 -> 218
          82 -> 207
          83 -> 122
          84 -> 204
          85 -> 80
          86 -> 238
          87 -> 56
          88 -> 93
          89 -> 17
          90 -> 220
          91 -> 82
          92 -> 95
          93 -> 86
          94 -> 34
          95 -> 2
          96 -> 38
          97 -> 151
          98 -> 7
          99 -> 235
          100 -> 166
          101 -> 234
          102 -> 76
          103 -> 104
          104 -> 255
          105 -> 91
          106 -> 62
          107 -> 43
          108 -> 191
          109 -> 242
          110 -> 181
          111 -> 75
          112 -> 108
          113 -> 189
          114 -> 54
          115 -> 250
          116 -> 71
          117 -> 148
          118 -> 42
          119 -> 22
          120 -> 100
          121 -> 123
          122 -> 128
          123 -> 223
          124 -> 50
          125 -> 47
          126 -> 124
          127 -> 174
          128 -> 12
          129 -> 143
          130 -> 163
          131 -> 61
          132 -> 180
          133 -> 78
          134 -> 158
          135 -> 176
          136 -> 246
          137 -> 196
          138 -> 44
          139 -> 1
          140 -> 133
          141 -> 79
          142 -> 183
          143 -> 253
          144 -> 200
          145 -> 147
          146 -> 208
          147 -> 233
          148 -> 11
          149 -> 232
          150 -> 26
          151 -> 68
          152 -> 105
          153 -> 245
          154 -> 226
          155 -> 0
          156 -> 33
          157 -> 211
          158 -> 81
          159 -> 18
          160 -> 251
          161 -> 97
          162 -> 152
          163 -> 94
          164 -> 145
          165 -> 49
          166 -> 215
          167 -> 130
          168 -> 172
          169 -> 5
          170 -> 57
          171 -> 182
          172 -> 35
          173 -> 125
          174 -> 243
          175 -> 214
          176 -> 212
          177 -> 36
          178 -> 153
          179 -> 21
          180 -> 247
          181 -> 83
          182 -> 109
          183 -> 27
          184 -> 16
          185 -> 84
          186 -> 117
          187 -> 209
          188 -> 52
          189 -> 201
          190 -> 120
          191 -> 4
          192 -> 99
          193 -> 185
          194 -> 202
          195 -> 137
          196 -> 184
          197 -> 150
          198 -> 121
          199 -> 254
          200 -> 164
          201 -> 32
          202 -> 190
          203 -> 3
          204 -> 135
          205 -> 248
          206 -> 110
          207 -> 89
          208 -> 140
          209 -> 134
          210 -> 198
          211 -> 59
          212 -> 101
          213 -> 177
          214 -> 55
          215 -> 138
          216 -> 39
          217 -> 159
          218 -> 46
          219 -> 127
          220 -> 65
          221 -> 141
          222 -> 237
          223 -> 216
          224 -> 160
          225 -> 96
          226 -> 144
          227 -> 60
          228 -> 6
          229 -> 136
          230 -> 63
          231 -> 178
          232 -> 168
          233 -> 162
          234 -> 221
          235 -> 224
          236 -> 179
          237 -> 113
          238 -> 154
          239 -> 66
          240 -> 249
          241 -> 187
          242 -> 155
          243 -> 252
          244 -> 15
          245 -> 236
          246 -> 175
          247 -> 67
          248 -> 58
          249 -> 131
          250 -> 106
          251 -> 193
          252 -> 213
          253 -> 161
          254 -> 192
          else -> 240
        }
        val mixedKey = key xor stringNumber
        // The low byte minus the shift can go negative, and adding 256 wraps it back into 0..255;
        // for example, a low byte of 10 with a shift of 30 gives -20, then 236.
        var evenKey = (mixedKey and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The second byte of mixedKey gets the same subtraction and wrap to form the key for odd
        // positions.
        var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // even and odd characters use separate keys, each rotated with the decoded character
        for (i in result.indices) {
          if (i % 2 == 0) {
            result[i] = (result[i].code xor evenKey).toChar()
            // The shift pair with the 0xff mask is an 8-bit rotate right by 3 (9 becomes 33).
            // Mixing in the decoded character makes each later key depend on all earlier
            // same-parity characters, so decoding must run from index 0.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor result[i].code) and 0xff
          }
          else {
            result[i] = (result[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor result[i].code) and 0xff
          }
        }
        // Interning keeps a shared instance, and the cache means later calls for this slot skip
        // decoding.
        decodedStrings[index] = String(result).intern()
      }
      return decodedStrings[index]!!
    }

    init {
      // Receives the strings split out of the two encoded blocks below, in the order they appear.
      val strings = arrayOfNulls<String>(17)
      var i = 0
      var data = "\u00b1\u00bf\u00d6x\u005eL\u0085\u00f1\u0007F\u007cJ\u003b\u00ecU\u00c7\u0005\u00d7\u002cQ\u00ec\u00cb\u0007J\u00addp\u001fg\u001c\u0004k\u00f1n\u003b"
      var dataLength = data.length
      // The first chunk has a fixed length of 8 and no prefix; chunkIndex starts at -1 so the
      // increment at the top of the loop lands on 0.
      var chunkLength = 8
      var chunkIndex = -1
      var key = 24
      var secondPart = false
      while (true) {
        // For every chunk after the first in a block, this step moves past the length character
        // that chunkIndex points at.
        chunkIndex++
        val chunk = data.substring(chunkIndex, chunkIndex + chunkLength).toCharArray()
        var position = 0
        do {
          // Each character's xor value is the block key xored with one of seven masks chosen by
          // position modulo 7.
          val mask = when (position % 7) {
            0 -> 23
            1 -> 51
            2 -> 112
            3 -> 79
            4 -> 2
            5 -> 37
            else -> 54
          }
          chunk[position] = (chunk[position].code xor (key xor mask)).toChar()
          position++
        } while (position < chunk.size)
        strings[i++] = String(chunk).intern()
        // After this, chunkIndex points at the next chunk's length character or past the end of
        // the block.
        chunkIndex += chunkLength
        if (chunkIndex < dataLength) {
          // each following chunk is prefixed with its length
          chunkLength = data[chunkIndex].code
          continue
        }
        // Reaching the end of the second block ends the loop, while the end of the first block
        // switches to the second exactly once.
        if (secondPart) {
          break
        }
        // the remaining strings come from a second block with its own key
        data = "Qu\u0001Q\u0001Q\u0001Q\u0009\u0013r\u00a0s\u00dd\u005f\u00cd\u0005\u00bc\u0010\u00db7\u00da\u009f\u00b6\u007d\u001bF\u001e\u0017c\u00b7\u0009\u00fc\u001c\u00d2\u0008k\u00c8\u00af\u0024\u0029\u00be\u00fbU\u000e\u00a5w\u0090\u000cq\u009f\u00b2\u00f1b\u0028\u00ea\u0027\u00b5\u0012\u0004d\u00cf\u00d51\u000bq\u008b4v\u0013\u00cb\u00beU\u009fm\u0092"
        dataLength = data.length
        // The second block's first chunk has a fixed length of 2 and no prefix, since chunkIndex
        // restarts at -1.
        chunkLength = 2
        chunkIndex = -1
        key = 107
        secondPart = true
      }
      encodedStrings = strings
      // decodedStrings starts all null, so each entry is decoded on its first decodeString call.
      decodedStrings = arrayOfNulls(17)
    }
  }
}
