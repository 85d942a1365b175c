package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** The older login pages' text fields (phone, code): a TextInputEditText. */
class FixedTextInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputEditText(context, attrs)
