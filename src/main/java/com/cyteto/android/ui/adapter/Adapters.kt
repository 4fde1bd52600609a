/*
 * Two RecyclerView adapters for the top-up screen. NominalInstantAdapter shows amounts as
 * checkable chips and keeps the checked state in the PilihNominal items themselves.
 * MetodePembayaranAdapter shows methods as radio buttons and keeps the selected position itself.
 * Both update the selection and then tell an optional listener which item was tapped.
 */
package com.cyteto.android.ui.adapter

import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.cyteto.android.application.MainApplication
import com.cyteto.android.model.metode_pembayaran.MetodeItem
import com.cyteto.android.model.topup.PilihNominal
import com.google.android.material.chip.Chip

class NominalInstantAdapter(private val list: List<PilihNominal>) : RecyclerView.Adapter<NominalInstantAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClicked(item: PilihNominal)
    }

    class ViewHolder(val chip: Chip) : RecyclerView.ViewHolder(chip)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(Chip(parent.context).apply { isCheckable = true })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.chip) {
        val item = list[position]
        // The float amount is formatted as a whole number, so 1000000f shows "Rp 1.000.000".
        text = "Rp " + MainApplication.getFormat().format(item.nominal)
        isChecked = item.isChecked
        setOnClickListener {
            // Identity, not amount, decides which item stays checked; every chip is then rebound,
            // so the old one unchecks.
            list.forEach { it.isChecked = it === item }
            notifyDataSetChanged()
            listener?.onItemClicked(item)
        }
    }

    override fun getItemCount() = list.size

    override fun getItemId(position: Int) = list[position].nominal.toLong()
}

class MetodePembayaranAdapter(private val list: List<MetodeItem>) : RecyclerView.Adapter<MetodePembayaranAdapter.ViewHolder>() {
    private var listener: OnItemClickedListener? = null
    /**
     * NO_POSITION (-1) until the first tap, so getSelectedItem gives null through getOrNull.
     */
    private var selected = RecyclerView.NO_POSITION

    interface OnItemClickedListener {
        fun onItemClicked(item: MetodeItem)
    }

    class ViewHolder(val radio: RadioButton) : RecyclerView.ViewHolder(radio)

    fun setOnItemClickedListener(listener: OnItemClickedListener) {
        this.listener = listener
    }

    fun getSelectedItem() = list.getOrNull(selected)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(RadioButton(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.radio) {
        text = list[position].name
        isChecked = position == selected
        setOnClickListener {
            if (selected != RecyclerView.NO_POSITION) notifyItemChanged(selected)
            // Read at click time, because the position captured at bind time can be out of date.
            // With row 0 selected, tapping row 1 redraws row 0 unchecked, stores 1, redraws row 1
            // checked and reports list[1].
            selected = holder.bindingAdapterPosition
            notifyItemChanged(selected)
            listener?.onItemClicked(list[selected])
        }
    }

    override fun getItemCount() = list.size
}
