/*
 * Builds coloured text in a fluent chain. Each append closes the previous piece, applying any
 * pending colour to it, and create closes the last piece. The colour comes after the text it
 * covers: with(tv).append("a").setForegroundColor(red).append("b").create() colours only "a".
 */
package com.rs.scan.flash.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Builds a styled text piece by piece: append() starts a piece, setForegroundColor() colours the
 * last piece, create() puts the text on the TextView.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    /**
     * The index in builder where the current piece begins.
     */
    private var start = 0
    /**
     * The colour waiting to be applied to the current piece; null means the piece stays plain.
     */
    @ColorInt
    private var color: Int? = null

    fun append(text: CharSequence): SpanUtils {
        flush()
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils {
        this.color = color
        return this
    }

    fun create(): SpannableStringBuilder {
        flush()
        textView.text = builder
        return builder
    }

    private fun flush() {
        color?.let {
            // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text appended right after the
            // piece.
            builder.setSpan(ForegroundColorSpan(it), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Cleared so that one colour covers only one piece.
        color = null
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
