/*
 * Finds the top-up layout's views by id and, once given a view model, ties them to its LiveData.
 * nominal fills the amount field, valid enables Isi Saldo and loading shows progress, while each
 * edit writes the field back to nominal.
 */
package com.cyteto.android.databinding

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.*
import androidx.recyclerview.widget.RecyclerView
import com.cyteto.android.R
import com.cyteto.android.viewmodel.TopupViewModel
import com.google.android.material.textfield.TextInputLayout

class TopupBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val btnRiwayat: View = root.findViewById(R.id.btn_riwayat)
    val tilNominal: TextInputLayout = root.findViewById(R.id.til_nominal)
    val edtAmount: EditText = root.findViewById(R.id.edt_amount)
    val recyclerNominalInstan: RecyclerView = root.findViewById(R.id.recycler_nominal_instan)
    val progress: View = root.findViewById(R.id.progress)
    val recyclerMetodePembayaran: RecyclerView = root.findViewById(R.id.recycler_metode_pembayaran)
    val btnIsiSaldo: View = root.findViewById(R.id.btn_isi_saldo)
    /**
     * Must be set before viewmodel, because each bind reads it with !! and throws on null.
     */
    var lifecycleOwner: LifecycleOwner? = null

    var viewmodel: TopupViewModel? = null
        set(value) {
            field = value ?: return
            // The comparison stops a loop: setText fires the watcher below, which writes the same
            // string back to nominal and would trigger this observer again.
            bind(value.nominal) { if (it != edtAmount.text.toString()) edtAmount.setText(it) }
            // A null value disables the button.
            bind(value.valid) { btnIsiSaldo.isEnabled = it == true }
            bind(value.loading) { progress.visibility = if (it == true) View.VISIBLE else View.GONE }
            edtAmount.doAfterTextChanged { value.nominal.value = it.toString() }
        }

    // As generated: a posted rebind applies the value current then, after the other observers.
    private fun <T> bind(data: LiveData<T>, apply: (T?) -> Unit) = data.observe(lifecycleOwner!!) { root.post { apply(data.value) } }

    companion object {
        @JvmStatic
        fun bind(view: View) = TopupBinding(view)
    }
}
