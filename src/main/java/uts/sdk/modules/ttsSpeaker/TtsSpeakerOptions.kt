/*
 * Typed speaker options, made of a language key and an optional result callback.
 */
package uts.sdk.modules.ttsSpeaker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TtsSpeakerOptions(
  open var callback: ((res: TSpeakResult) -> Unit)? = null ,
  @JsonNotNull open var language: String
)  : UTSObject()
