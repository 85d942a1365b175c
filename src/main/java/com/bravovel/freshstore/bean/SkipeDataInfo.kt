package com.bravovel.freshstore.bean

/** A flash sale's sessions, one tab each, in the order they are shown. */
class SkipeDataInfo(var tabs: List<PageDataSpikeckill>? = null)
