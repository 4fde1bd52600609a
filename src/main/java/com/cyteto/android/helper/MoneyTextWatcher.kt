/*
 * Rewrites an EditText after each change as "Rp " plus its digits grouped in the Indonesian
 * format, so typing 250000 shows "Rp 250.000"; text without digits is cleared.
 */
package com.cyteto.android.helper

import android.text.*
import android.widget.EditText
import com.cyteto.android.application.MainApplication

class MoneyTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val digits = s.toString().replace("[^0-9]".toRegex(), "")
        val text = if (digits.isEmpty()) "" else "Rp " + MainApplication.getFormat().format(digits.toDouble())
        // Detached while setting the text, since setText would otherwise call this watcher again
        // without end.
        editText.removeTextChangedListener(this)
        editText.setText(text)
        editText.setSelection(text.length)
        editText.addTextChangedListener(this)
    }
}
