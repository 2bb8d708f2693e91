/*
 * Adapts TtsSpeaker for JS callers by turning the JSON callback into a typed lambda and returning
 * speech as a coroutine Deferred.
 */
package uts.sdk.modules.ttsSpeaker

import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

open class TtsSpeakerByJs(options: TtsSpeakerOptionsJSONObject) : TtsSpeaker(TtsSpeakerOptions({ res: TSpeakResult ->  options.callback?.invoke(res); }, options.language)) {
  open suspend fun speechMessageByJs(msg: String): Deferred<Unit> {
    return this.speechMessage(msg).toDeferred();
  }
  open fun stopSpeechByJs() {
    this.stopSpeech();
  }
}
