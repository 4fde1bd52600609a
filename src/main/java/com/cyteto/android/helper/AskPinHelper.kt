/*
 * Asks for a PIN in a dialog with a numeric password field and hands a non-empty entry to the
 * listener of one shared instance. An empty entry reopens the dialog with the message as the
 * field's error.
 */
package com.cyteto.android.helper

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class AskPinHelper private constructor() {
    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun askPin(activity: Activity, message: String?) = askPin(activity, false, message)

    fun askPin(activity: Activity, showError: Boolean, message: String?) {
        val edtPin = EditText(activity)
        // The fixed id lets callers find the field inside the dialog.
        edtPin.id = android.R.id.edit
        edtPin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        if (showError) edtPin.error = message
        AlertDialog.Builder(activity).setTitle("PIN").setView(edtPin)
            .setPositiveButton("OK") { _, _ ->
                val pin = edtPin.text.toString()
                // Each retry builds a new dialog and field, and cancelling with BATAL calls no
                // listener.
                if (pin.isEmpty()) askPin(activity, true, message) else listener?.invoke(pin)
            }
            .setNegativeButton("BATAL", null)
            .show()
    }

    companion object {
        private val instance = AskPinHelper()

        fun getInstance() = instance
    }
}
