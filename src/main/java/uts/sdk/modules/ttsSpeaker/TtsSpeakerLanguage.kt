/*
 * Holds the language keys, and the speaker looks up its Locale by key name.
 */
package uts.sdk.modules.ttsSpeaker

import io.dcloud.uts.UTSJSONObject
import java.util.Locale

class TtsSpeakerLanguage internal constructor(): UTSJSONObject() {
    public var ZH : Locale = Locale.CHINA;
    public var EN : Locale = Locale.ENGLISH;
}
