package uts.sdk.modules.ttsSpeaker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// 定义返回对象的ts类型
open class TSpeakResult(
    @JsonNotNull open var success: Number,
    @JsonNotNull open var message: String
): UTSObject()
