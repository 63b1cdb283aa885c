/*
 * Opens a camera scanner limited to QR codes, with a button that toggles the flash, and returns
 * the first decoded text to the caller as an activity result. The camera runs only between
 * onResume and onPause. A recreated instance finishes at once instead of scanning again. Callers
 * launch it through getStarter and read the text back with getResultFromIntent, which delegates to
 * the top-level getResult.
 */
package org.solmetro.karbon.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.solmetro.karbon.R
import org.solmetro.karbon.data.analytics.AnalyticsImpl
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.onClick
import timber.log.Timber

class QrScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    companion object {
        class ScannerStarter : ActivityStarter {
            override fun createIntent(context: Context): Intent {
                return Intent(context, QrScannerActivity::class.java)
            }
        }
        @JvmStatic
        fun getStarter(): ActivityStarter = ScannerStarter()

        @JvmStatic
        fun getResultFromIntent(data: Intent?) = getResult(data)
    }

    /**
     * Both are created on first use, so the activity is already set up as their context.
     */
    private val scannerView by lazy { ZXingScannerView(this) }
    private val analytics by lazy { AnalyticsImpl(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            finish()
            return
        }
        setContentView(eu.tesco.tescoin.R.layout.activity_qr_scanner)
        setupScanner()
    }

    private fun setupScanner() {
        scannerView.setResultHandler(this)
        scannerView.setFormats(listOf(BarcodeFormat.QR_CODE))
        // Inserted at index 0 so the camera preview sits beneath any views the layout already
        // placed in the frame.
        findViewById<FrameLayout>(R.id.frame).addView(scannerView , 0)
        val flashButton = findViewById<ImageButton>(R.id.flash_button)
        flashButton.onClick {
            // Any RuntimeException from toggling is logged, and the icon is left unchanged.
            try {
                scannerView.toggleFlash()
                // The icon shows the state the next tap will set: the flash-off icon while the
                // flash is on.
                flashButton.setImageDrawable(
                        getDrawable(if (scannerView.flash)
                            eu.tesco.tescoin.R.drawable.ic_flash_off
                        else
                            eu.tesco.tescoin.R.drawable.ic_flash_on)
                )
            } catch (e: RuntimeException) {
                Timber.e(e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        scannerView.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        Timber.d(rawResult.text)
        Timber.d(rawResult.barcodeFormat.toString())
        val data = Intent()
        // This key must match the one getResult reads.
        data.putExtra("KEY_QR_RESULT", rawResult.text)
        setResult(Activity.RESULT_OK, data)
        analytics.trackQrScanned()
        // Finishing on the first decoded code means each launch returns at most one result.
        finish()
    }

}

/**
 * Returns an empty string for a null intent or a missing extra, so callers never receive null.
 */
fun getResult(intent: Intent?): String {
    intent?.let {
        val qrString = it.getStringExtra("KEY_QR_RESULT")
        return qrString ?: ""
    }

    return ""
}
