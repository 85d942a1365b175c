package com.bravovel.freshstore.data

import java.util.Locale

/** A language the app offers, with the name shown for it. */
data class LanguageBean(val name: String, val locale: Locale)
