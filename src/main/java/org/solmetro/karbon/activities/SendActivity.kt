/*
 * Screen that collects a destination address, amount and payment id, previews the fee, shows the
 * unlocked balance and submits a transfer through the wallet manager. Callers launch it through
 * Starter, whose converter rebuilds node and sendAddress from the intent extras that createIntent
 * wrote. onCreate wires the inputs as Rx streams, prefills from the starting address, loads the
 * balance into availableAmount and then offers clipboard text. The starting address, the clipboard
 * and QR scan results all go through handlePaymentRequest. send and updateSendAll read
 * availableAmount, so until the balance call emits they see the default Krbshi().
 */
package org.solmetro.karbon.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.SeekBar
import android.widget.Toast
import eu.tesco.tescoin.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_send.*
import org.solmetro.karbon.data.managers.AndroidClipboardManager
import org.solmetro.karbon.data.managers.ClipboardManager
import org.solmetro.karbon.data.managers.PermissionsManager
import org.solmetro.karbon.data.wallet.WalletManager
import org.solmetro.karbon.model.Destination
import org.solmetro.karbon.model.Krbshi
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.model.formatKrbshi
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.argsLazy
import org.solmetro.karbon.utils.extractAddress
import org.solmetro.karbon.utils.ignore
import org.solmetro.karbon.utils.isAddress
import org.solmetro.karbon.utils.onClick
import org.solmetro.karbon.utils.parsePaymentRequest
import org.solmetro.karbon.utils.resolveTxtAddress
import org.solmetro.karbon.utils.randomHexToken
import org.solmetro.karbon.utils.show
import org.solmetro.karbon.utils.showToast
import org.solmetro.karbon.utils.textChanges
import org.solmetro.karbon.utils.toKrbshi
import org.solmetro.karbon.utils.validateAddress
import org.solmetro.karbon.utils.validatePaymentRequest
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

/**
 * Lint's check-result warning is suppressed because most subscribe calls below return a Disposable
 * that is not kept.
 */
@SuppressLint("CheckResult")
class SendActivity : AppCompatActivity() {
    private val walletManager: WalletManager by lazy { walletManager() }
    private val permissionsManager: PermissionsManager by lazy { PermissionsManager(this) }
    private val clipboardManager: ClipboardManager by lazy { AndroidClipboardManager(this) }
    /**
     * Parsed lazily from the launching intent by Starter.converter on first access in onCreate.
     */
    private val args by argsLazy(Starter.converter)

    /**
     * Not cancelable, so the user cannot dismiss it while a transfer runs; it is cancelled on a
     * failed transfer, and on success the activity finishes instead.
     */
    private val progressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.send_sending_money))
            setCancelable(false)
        }
    }

    /**
     * Fixed reserve added to the fee preview, to the balance check in send and to the send-all
     * calculation; it is never added as a transfer destination.
     */
    private val minersFee = Krbshi(100000000000L)
    private val disposables = CompositeDisposable()

    /**
     * Holds the unlocked balance once getBalance emits on the main thread.
     */
    private var availableAmount = Krbshi()

    /**
     * Carries the node and starting address into this activity; createIntent and converter must
     * use the same extra keys.
     */
    private class Starter(val node: Node, val sendAddress: String) : ActivityStarter {
        override fun createIntent(context: Context): Intent {
            return Intent(context, SendActivity::class.java).apply {
                putExtra(KEY_NODE, node)
                putExtra(KEY_SEND_ADDRESS, sendAddress)
            }
        }

        companion object {
            private const val KEY_NODE = "KEY_NODE"
            private const val KEY_SEND_ADDRESS = "KEY_SEND_ADDRESS"

            /**
             * Both extras are expected; createStarter always writes both, with sendAddress
             * defaulting to an empty string.
             */
            val converter: Intent.() -> Starter = {
                Starter(
                    node = getParcelableExtra(KEY_NODE),
                    sendAddress = getStringExtra(KEY_SEND_ADDRESS)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null saved state means the activity is being recreated, so it closes rather than
        // rebuilding the entered fields.
        if (savedInstanceState != null) {
            finish()
            return
        }

        setContentView(R.layout.activity_send)

        // Set toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setTitle(R.string.send_title)
        }

        // The seek bar's progress is passed as mixin in send; only releasing the thumb shows its
        // value.
        privacy_level.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Do nothing
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Do nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                showToast(getString(R.string.send_privacy_level) + seekBar.progress, Toast.LENGTH_SHORT)
            }
        })

        fee_text.text = getString(R.string.send_fee, "0")

        // For example, text that parses to zero shows "0" without calling calculateFee; any other
        // amount shows the node fee plus the reserve.
        amount_input.textChanges
            .map(String::toKrbshi)
            .doOnNext { Timber.d("amount: $it") }
            .map { amount ->
                if (amount.amount == 0L) {
                    "0"
                } else {
                    val nodeFee = args.node.calculateFee(amount)
                    // The displayed fee is the node fee plus the fixed minersFee reserve, so it
                    // matches the extra amount the balance check in send() requires.
                    nodeFee.plus(minersFee).formatKrbshi()
                }
            }
            .map { getString(R.string.send_fee, it) }
            .subscribe(fee_text::setText, ::ignore)

        // Text that is already an address is dropped. Any other text is resolved through
        // resolveTxtAddress on the io scheduler and is written back only if the result is an address.
        address_input.textChanges
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter { !it.isAddress() }
            .map(::resolveTxtAddress)
            .filter(String::isAddress)
            .defaultIfEmpty("")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(address_input::setText, ::ignore)

        // Fills the payment id field with a fresh random hex token on each tap.
        generate_pid.onClick {
            pid_input.setText(randomHexToken())
        }

        scan_qr.onClick(this::scanQr)

        send.onClick(this::send)

        // wire up back button click
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // An empty sendAddress makes handlePaymentRequest return at once, so the form stays blank.
        handlePaymentRequest(args.sendAddress)

        // Send-all uses availableAmount as it stands at the moment the box is checked.
        send_all_check.setOnCheckedChangeListener { buttonView, isChecked ->
            updateSendAll(isChecked)
        }

        // Show availability balance
        walletManager.getBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The unlocked balance, not the total balance, is what send checks against.
                availableAmount = it.unlockedBalance
                available_text.text = getString(R.string.send_available, availableAmount.formatKrbshi())
                available_text.show()
            }, {
                Timber.e(it, "onCreate: error getting balance ")
            })

        refreshClipboard()
    }

    /**
     * Offers the clipboard text as a prefill: if it validates as a payment request, or failing
     * that as a plain address, a dialog asks whether to use it, and choosing yes hands it to
     * handlePaymentRequest. If both checks fail the error is ignored and no dialog appears.
     */
    private fun refreshClipboard() {
        val copiedText = clipboardManager.getText()
        Timber.d("Copied text: [$copiedText]")
        copiedText.validatePaymentRequest()
            .doOnSubscribe { disposables.add(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { copiedText.validateAddress() }
            .subscribe({
                AlertDialog.Builder(this)
                    .setMessage(R.string.send_paste_text_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.button_yes) { _, _ -> handlePaymentRequest(copiedText) }
                    .setNegativeButton(R.string.button_no) { dialog, _ -> dialog.cancel() }
                    .show()
            }, ::ignore)
    }

    /**
     * Requests camera permission and opens the scanner when it is granted. On denial it passes
     * scanQr and cameraPermissionDenied to withPermission if a rationale should be shown, and
     * otherwise shows the denial toast directly.
     */
    private fun scanQr() {
        permissionsManager
            .requestCameraPermission()
            .subscribe(this::openQrScanner) {
                if (permissionsManager.shouldShowRationale()) {
                    permissionsManager.withPermission(this::scanQr, this::cameraPermissionDenied)
                } else {
                    cameraPermissionDenied()
                }
            }
    }

    private fun openQrScanner() {
        // Request code 1001 must match the check in onActivityResult.
        QrScannerActivity.getStarter().startForResult(this, 1001)
    }

    private fun cameraPermissionDenied() {
        Toast.makeText(this, R.string.permission_denied_camera_message, Toast.LENGTH_LONG).show()
    }

    /**
     * Checks address, amount and balance in that order, each failure showing a toast and returning
     * before any transfer starts. It then builds the destinations and runs the transfer on the io
     * scheduler, finishing with the transaction text on success.
     */
    private fun send() {
        val address = address_input.text.toString()
        if (!address.isAddress()) {
            Toast.makeText(this, R.string.send_wrong_address, Toast.LENGTH_SHORT).show()
            return
        }

        val paymentID = pid_input.text.toString()

        val amount = amount_input.text.toString().toKrbshi()
        if (amount.amount == 0L) {
            Toast.makeText(this, R.string.send_wrong_amount, Toast.LENGTH_SHORT).show()
            return
        }

        val nodeFee = args.node.calculateFee(amount)
        Timber.d("node fee: $nodeFee")

        // The send is refused unless the balance covers all three parts. For example, an amount of
        // 5 plus a node fee of 1 plus minersFee must not exceed the unlocked balance.
        if (amount.plus(nodeFee).plus(minersFee) > availableAmount) {
            showToast(R.string.send_not_enough, Toast.LENGTH_SHORT)
            return
        }

        // The recipient always comes first.
        val destinations = mutableListOf(Destination(amount, address))

        // The node fee is sent to the node's fee address only when one is set; otherwise nodeFee
        // still counts in the balance check but is not transferred.
        if (!args.node.isFeeAddressEmpty()) {
            destinations.add(Destination(nodeFee, args.node.feeAddress))
        }

        progressDialog.show()

        // mixin comes straight from the privacy seek bar's progress.
        walletManager
            .transfer(
                destinations = destinations,
                pid = paymentID,
                mixin = privacy_level.progress
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { tx -> getString(R.string.send_result_transferred) + " " + tx }
            .subscribe({
                showToast(it, Toast.LENGTH_SHORT)
                finish()
            }) {
                // Cancelling the dialog on error returns control to the form so the user can
                // retry.
                progressDialog.cancel()
                showToast(R.string.send_result_error, Toast.LENGTH_SHORT)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result without data is dropped before the request code is checked.
        if (data == null) return
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            handlePaymentRequest(QrScannerActivity.getResultFromIntent(data))
        }
    }

    override fun onDestroy() {
        // Only the validation chains from refreshClipboard and handlePaymentRequest are registered
        // here.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Fills the form from a request string: a valid payment request sets the address, plus the
     * amount and payment id when present. If that validation fails, onErrorResumeNext subscribes
     * the prepared addressFallback, which writes only the extracted address when the string is a
     * plain address. Errors from both checks are swallowed, so invalid input leaves the form
     * unchanged.
     */
    private fun handlePaymentRequest(request: String) {
        Timber.d("handlePaymentRequest $request")
        if (request.isEmpty()) return
        val addressFallback: Completable

        addressFallback = request.validateAddress()
            .doOnComplete { address_input.setText(request.extractAddress()) }

        request.validatePaymentRequest()
            .doOnSubscribe { disposables.add(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                with(request.parsePaymentRequest()) {
                    address_input.setText(address)
                    if (hasAmount()) amount_input.setText(amount)
                    if (hasPaymentId()) pid_input.setText(paymentId)
                }
            }
            .onErrorResumeNext { addressFallback }
            .subscribe(::ignore, ::ignore)
    }

    /**
     * Checking disables the amount field and fills it with the largest amount the balance allows;
     * unchecking only re-enables the field and keeps its text. The node fee is computed on a base
     * of the reserve-free balance divided by 1.0025, and that fee is subtracted from the
     * reserve-free balance.
     */
    private fun updateSendAll(isChecked: Boolean) {
        if (isChecked) {
            amount_input.isEnabled = false
            val withoutMinersFee = availableAmount.minus(minersFee)
            Timber.d("onSendAll: withoutMinersFee: $withoutMinersFee")
            // If the balance does not exceed the reserved minersFee, nothing can be sent, so the
            // amount field is set to "0" and the fee step is skipped.
            if (withoutMinersFee <= 0) {
                amount_input.setText("0")
                return
            }
            // Example: withoutMinersFee of 1002500 gives feeBase 1000000, so the amount written is
            // 1002500 minus calculateFee(1000000); toLong truncates any fraction.
            val feeBase = Krbshi((withoutMinersFee.amount / 1.0025).toLong())
            Timber.d("onSendAll: feeBase: $feeBase")
            val calculatedNodeFee = args.node.calculateFee(feeBase)
            Timber.d("onSendAll: calculatedNodeFee: $calculatedNodeFee")
            // The reserve-free balance minus the node fee is what is written into the amount field.
            val maxAmount = withoutMinersFee.minus(calculatedNodeFee)
            Timber.d("onSendAll: maxAmount: $maxAmount")
            amount_input.setText(maxAmount.formatKrbshi())
        } else {
            amount_input.isEnabled = true
        }
    }

    companion object {
        /**
         * JvmOverloads also gives Java callers a createStarter(node) overload, with the empty
         * default sendAddress.
         */
        @JvmStatic
        @JvmOverloads
        fun createStarter(sendAddress: String = "", node: Node): ActivityStarter = Starter(node, sendAddress)
    }
}
