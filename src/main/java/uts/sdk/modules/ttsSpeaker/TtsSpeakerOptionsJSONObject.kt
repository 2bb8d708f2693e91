/*
 * JSON form of the speaker options, filled by JS callers, where language must be set before it is
 * read.
 */
package uts.sdk.modules.ttsSpeaker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class TtsSpeakerOptionsJSONObject : UTSJSONObject() {
  // 文字转语音回调函数 符合UTS定义的方法
  open var callback: UTSCallback? = null;
  // 语言
  open lateinit var language: String
}
