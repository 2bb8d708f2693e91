package uts.sdk.modules.ttsSpeaker
