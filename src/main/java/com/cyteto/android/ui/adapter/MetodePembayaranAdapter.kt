package com.cyteto.android.ui.adapter

import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.cyteto.android.model.metode_pembayaran.MetodeItem

class MetodePembayaranAdapter(private val list: List<MetodeItem>) : RecyclerView.Adapter<MetodePembayaranAdapter.ViewHolder>() {
    private var listener: OnItemClickedListener? = null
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
            selected = holder.bindingAdapterPosition
            notifyItemChanged(selected)
            listener?.onItemClicked(list[selected])
        }
    }

    override fun getItemCount() = list.size
}
