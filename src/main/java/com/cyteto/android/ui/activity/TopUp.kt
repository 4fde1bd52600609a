/*
 * Runs the top-up screen: the user types an amount or taps a preset chip, picks a payment method
 * loaded through TopupViewModel, and confirms. The amount lives in viewModel.nominal. One observer
 * on it keeps the chip selection, the minimum-amount error and viewModel.valid in step. On submit,
 * a method with sub-items opens VirtualAccountChooserActivity. Any other method shows a
 * confirmation and then a PIN prompt, whose listener posts a ticket. The tiketLiveData observer
 * sends that result to a detail screen or an error dialog. The handlers share three fields:
 * adapter, key and nominalClicked.
 */
package com.cyteto.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cyteto.android.R
import com.cyteto.android.application.MainApplication
import com.cyteto.android.databinding.TopupBinding
import com.cyteto.android.helper.AskPinHelper
import com.cyteto.android.helper.MoneyTextWatcher
import com.cyteto.android.helper.Prefs
import com.cyteto.android.model.metode_pembayaran.MetodeItem
import com.cyteto.android.model.topup.PilihNominal
import com.cyteto.android.others.Status
import com.cyteto.android.ui.adapter.MetodePembayaranAdapter
import com.cyteto.android.ui.adapter.NominalInstantAdapter
import com.cyteto.android.viewmodel.TopupViewModel

class TopUp : BaseActivity() {

    private lateinit var viewModel: TopupViewModel
    private lateinit var binding: TopupBinding
    private lateinit var askPinHelper: AskPinHelper
    /**
     * Stays null until the payment-method list loads with status "ok". While it is null the submit
     * tap does nothing and the nominal observer skips its validity update.
     */
    private var adapter: MetodePembayaranAdapter? = null
    /**
     * Holds the key of the method confirmed for a direct ticket. The SUCCESS branch of
     * tiketLiveData reads it to choose the detail screen, so it is assigned in the submit handler
     * before any PIN can be entered.
     */
    private var key: String? = null
    /**
     * A chip tap sets this just before writing nominal. The next nominal observation clears it, so
     * chip matching does not run again for a value that came from a chip.
     */
    private var nominalClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        shouldChangeStatusBarTintToDark = true
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.topup)
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[TopupViewModel::class.java]
        binding.viewmodel = viewModel
        askPinHelper = AskPinHelper.getInstance()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)

        binding.edtAmount.addTextChangedListener(
            MoneyTextWatcher(
                binding.edtAmount
            )
        )

        binding.btnRiwayat.setOnClickListener {
            startActivity(Intent(this, DaftarTiket::class.java))
        }

        setObserver()
        setUpNominal()

        binding.btnIsiSaldo.setOnClickListener {
            // Reduces the formatted text to bare digits: " Rp 150.000 " trims to "Rp 150.000" and
            // then becomes "150000".
            val amount = viewModel.nominal.value!!
                .trim()
                .replace("Rp", "")
                .replace(".", "")

            // The 50 000 minimum is checked here as well as in the nominal observer. An empty or
            // smaller amount makes the tap do nothing.
            if (amount.isNotEmpty() && amount.toFloat() >= 50000) {
                val selectedItem = adapter?.getSelectedItem()

                // With no method selected the tap is ignored.
                if (selectedItem != null) {
                    // A method that carries sub-items has them passed on together with the numeric
                    // amount. A method without sub-items goes through confirmation and PIN entry.
                    if (selectedItem.getItem() != null) {
                        startActivity(
                            Intent(this, VirtualAccountChooserActivity::class.java)
                                .putParcelableArrayListExtra("extra_data", ArrayList(selectedItem.getItem()!!))
                                .putExtra("extra_nominal", amount.toFloat()),
                        )
                    } else {
                        // The listener is registered before the dialog opens. A PIN entered after
                        // "YA" then posts the ticket with this method's key.
                        askPinHelper.setListener {
                            postTiket(it, selectedItem.getKey())
                        }
                        key = selectedItem.getKey()

                        val builder = AlertDialog.Builder(this)
                        builder.setTitle("Peringatan!")
                        builder.setMessage("Apakah Anda yakin akan melakukan topup sejumlah Rp ${MainApplication.getFormat().format(amount.toFloat())}?")
                        builder.setPositiveButton("YA") { _, _ ->
                            askPinHelper.askPin(this, "PIN Anda salah!")
                        }
                        builder.setNegativeButton("BATAL", null)

                        // Showing a dialog on a finishing activity can fail because its window is
                        // gone.
                        if (!isFinishing) builder.show()
                    }
                }
            }
        }
    }

    private fun postTiket(pin: String, key: String) {
        viewModel.postTiket(pin, key, this)
    }

    /**
     * Builds six fixed chips from 50 000 to 2 500 000 in a horizontal list. It also attaches the
     * nominal observer that ties the chips to the typed amount.
     */
    private fun setUpNominal() {
        val listNominal = mutableListOf(
            PilihNominal(
                50000f,
                "Lima puluh ribu rupiah"
            ),
            PilihNominal(
                100000f,
                "Seratus ribu rupiah"
            ),
            PilihNominal(
                250000f,
                "Dua ratus lima puluh ribu rupiah"
            ),
            PilihNominal(
                500000f,
                "Lima ratus ribu rupiah"
            ),
            PilihNominal(
                1000000f,
                "Satu juta rupiah"
            ),
            PilihNominal(
                2500000f,
                "Dua juta lima ratus ribu rupiah"
            )
        )
        val adapterNominal = NominalInstantAdapter(listNominal)
        adapterNominal.setOnItemClickListener(object : NominalInstantAdapter.OnItemClickListener {
            override fun onItemClicked(item: PilihNominal) {
                nominalClicked = true
                // Writing nominal triggers the observer below. There it only resets
                // nominalClicked, because the tapped chip is already checked.
                viewModel.nominal.value = item.getNominalAsString()
            }
        })
        adapterNominal.setHasStableIds(true)
        binding.recyclerNominalInstan.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerNominalInstan.adapter = adapterNominal

        viewModel.nominal.observe(this) {
            // Removes every non-digit, so "Rp 250.000" becomes "250000" and an empty field becomes
            // "".
            val amount = it.replace( "[^0-9]".toRegex(), "")
            Log.i("CHECK", "setUpNominal: $amount ${amount != "0"}")

            // Sets valid only when methods are loaded and the amount is non-empty. It is true when
            // a method is selected and the amount is above zero. An empty amount leaves valid
            // unchanged.
            if (adapter != null && amount.isNotEmpty()) viewModel.valid.value = (adapter?.getSelectedItem() != null && amount.toFloat() > 0)

            // A value set by tapping a nominal chip already has its chip checked
            if (!nominalClicked) {
                // Clearing the field unchecks whichever chip was checked and redraws only that
                // row.
                if (amount.isEmpty()) {
                    listNominal.firstOrNull { it.isChecked() }?.run {
                        isChecked = false
                        adapterNominal.notifyItemChanged(listNominal.indexOf(this))
                    }
                } else {
                    // Three cases, for example. Typing 100000 unchecks any checked chip and checks
                    // the 100 000 chip. Typing 120000 matches no chip, so any checked chip is
                    // unchecked. Typing 30000 shows the minimum error and leaves the chips as they
                    // are.
                    if (amount.toFloat() >= 50000) {
                        binding.tilNominal.error = null

                        listNominal.firstOrNull { it.getNominal() == amount.toFloat() }?.run {
                            listNominal.firstOrNull { it.isChecked() }?.run {
                                isChecked = false
                                adapterNominal.notifyItemChanged(listNominal.indexOf(this))
                            }

                            isChecked = true
                            adapterNominal.notifyItemChanged(listNominal.indexOf(this))
                        } ?: run {
                            listNominal.firstOrNull { it.isChecked() }?.run {
                                isChecked = false
                                adapterNominal.notifyItemChanged(listNominal.indexOf(this))
                            }
                        }
                    } else {
                        binding.tilNominal.error = "Minimal Rp 50.000"
                    }
                }
            } else {
                nominalClicked = false
            }
        }
    }

    /**
     * Turns the loading state on before requesting the method list. The method-list observer turns
     * it off when the response arrives.
     */
    private fun setObserver() {
        viewModel.setLoading(true)

        viewModel.getMetodePembayaran(true, this).observe(this, Observer {
            viewModel.setLoading(false)

            it?.run {
                // The status is compared without regard to case. On "ok" the method list is built.
                // Any other status shows the response description in a dialog.
                if (status.equals("ok", true)) {
                    adapter = MetodePembayaranAdapter(result.metode)
                    adapter!!.setOnItemClickedListener(object : MetodePembayaranAdapter.OnItemClickedListener{
                        override fun onItemClicked(item: MetodeItem) {
                            viewModel.nominal.value?.let {
                                // Tapping a method re-checks validity from the current nominal
                                // text: it must be non-empty and not "0". The nominal observer
                                // checks the amount numerically instead.
                                viewModel.valid.value = it.isNotEmpty() && it != "0"
                            }
                        }
                    })
                    binding.recyclerMetodePembayaran.layoutManager = LinearLayoutManager(this@TopUp)
                    binding.recyclerMetodePembayaran.adapter = adapter
                    (binding.recyclerMetodePembayaran.itemAnimator as SimpleItemAnimator).run {
                        // With change animations off, the rows redrawn on a selection change are
                        // not cross-faded.
                        supportsChangeAnimations = false
                    }
                } else {
                    val builder = AlertDialog.Builder(this@TopUp)
                    builder.setTitle("Peringatan!")
                    builder.setMessage(description)
                    builder.setPositiveButton("OK") { _, _ ->
                        if (errorCode in 101..105) {
                            Prefs.clear()
                            startActivity(
                                Intent(this@TopUp, SplashScreen::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )
                        } else if (errorCode == 206) {
                            finishAffinity()
                        }
                    }

                    // The dialog cannot be dismissed without pressing OK, so the code-based action
                    // cannot be bypassed.
                    builder.setCancelable(false)
                    if (!isFinishing)
                        builder.show()
                }
            }
        })

        viewModel.tiketLiveData.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    viewModel.setLoading(true)
                }
                Status.SUCCESS -> {
                    viewModel.setLoading(false)
                    // A key equal to "BANK", ignoring case, opens DetailTiket with the instruction
                    // list copied into an ArrayList. Any other key, including null, opens
                    // DetailAlfamartTiketActivity with the whole response data.
                    if ("BANK".equals(key, true)) {
                        startActivity(
                            Intent(this@TopUp, DetailTiket::class.java)
                                .putExtra("amount", it.data?.jumlah)
                                .putExtra("message", it.data?.description)
                                .putParcelableArrayListExtra("instruksi", it.data?.instruksi?.let { list -> ArrayList(list) })
                        )
                    } else {
                        startActivity(
                            Intent(this@TopUp, DetailAlfamartTiketActivity::class.java)
                                .putExtra("amount", it.data?.jumlah)
                                .putExtra("message", it.data?.description)
                                .putExtra("data", it.data)
                        )
                    }
                }
                Status.ERROR -> {
                    viewModel.setLoading(false)
                    // Error 207 shows no dialog. Instead it reopens the PIN prompt with the server
                    // message.
                    if (it.errorCode != 207) {
                        val builder = AlertDialog.Builder(this@TopUp)
                        builder.setTitle("Peringatan!")
                        builder.setMessage(it.message)
                        builder.setPositiveButton("OK") { _, _ ->
                            if (it.errorCode == 101 || it.errorCode == 102 || it.errorCode == 105) {
                                Prefs.clear()
                                startActivity(
                                    Intent(
                                        this@TopUp,
                                        SplashScreen::class.java
                                    )
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                )
                            } else if (it.errorCode == 206) {
                                finishAffinity()
                            }
                        }

                        builder.setCancelable(false)
                        if (!isFinishing)
                            builder.show()
                    } else {
                        AskPinHelper.getInstance().askPin(this, true, it.message)
                    }
                }
            }
        })
    }
}
