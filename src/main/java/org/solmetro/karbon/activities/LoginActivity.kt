/*
 * Shows a spinner of stored wallets, remembers the last chosen one in shared preferences, and on
 * login checks the typed password before passing the wallet name and password to the loading
 * screen. The wallet list is read on an IO thread and applied on the main thread, and its
 * subscription is kept in a CompositeDisposable that is cleared in onDestroy. A recreated instance
 * or an empty wallet list sends the user to the splash screen, carrying along the URI this
 * activity was started with. Each password error kind that validatePassword reports is shown as
 * text on the password field's wrapper.
 */
package org.solmetro.karbon.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.solmetro.karbon.R
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.PasswordError
import org.solmetro.karbon.utils.argsLazy
import org.solmetro.karbon.utils.onClick
import org.solmetro.karbon.utils.validatePassword
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

/**
 * Lets the user pick a stored wallet and enter its password before loading it.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Carries an optional URI as the intent data, and creator rebuilds a Starter from an incoming
     * intent, so the URI survives the trip from the launching screen to args.
     */
    private class Starter(val uri: Uri?) : ActivityStarter {
        override fun createIntent(context: Context) =
                Intent(context, LoginActivity::class.java).setData(uri)
        companion object {
            val creator: (Intent) -> Starter = { Starter(it.data) }
        }
    }

    companion object {
        @JvmStatic
        fun getStarter(): ActivityStarter = createStarter()
        fun createStarter(uri: Uri? = null): ActivityStarter = Starter(uri)
    }

    /**
     * Built through argsLazy with Starter.creator, which reads the URI from an intent's data.
     */
    private val args: Starter by argsLazy(deserializer = Starter.creator)

    private val disposables = CompositeDisposable()

    private val walletSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Calling toString on a null item gives the text "null", so currentWallet is never set
            // to null here.
            currentWallet = parent?.getItemAtPosition(position).toString()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) { }
    }

    /**
     * Assigned in onCreate before any listener or click can read it; the restored-instance path
     * returns before it is assigned.
     */
    private lateinit var currentWallet: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(eu.tesco.tescoin.R.layout.activity_login)

        // A restored instance restarts the flow from the splash screen
        if (savedInstanceState != null) {
            SplashActivity.createStarter(args.uri).start(this)
            finish()
            return
        }

        // Falls back to an empty string when nothing was saved, which the selection logic below
        // treats as no preference.
        currentWallet = getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("current_wallet", "")

        val walletsAdapter = ArrayAdapter<String>(this, eu.tesco.tescoin.R.layout.spinner_item)
        walletsAdapter.setDropDownViewResource(eu.tesco.tescoin.R.layout.spinner_item)

        val spinner = findViewById<Spinner>(R.id.spinner_wallets)
        spinner.adapter = walletsAdapter
        spinner.prompt = "Wallet"
        spinner.onItemSelectedListener = walletSelectedListener

        findViewById<Button>(R.id.button_new_wallet)
                .onClick(this::performNewWallet)
        findViewById<Button>(R.id.button_login)
                .onClick(this::performLogin)

        walletManager().getWalletFiles().getWallets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer { disposables.add(it) })
                .subscribe(Consumer {
                    // With no stored wallets, the splash screen is started with the same URI and
                    // this activity finishes.
                    if (it.isEmpty()) {
                        SplashActivity.createStarter(args.uri).start(this)
                        finish()
                    }
                    walletsAdapter.addAll(it)
                    // Example: saved "b" with wallets [a, b] selects position 1, while saved "c"
                    // or no saved wallet selects position 0.
                    if (currentWallet == "" || !it.contains(currentWallet)) {
                        spinner.setSelection(0)
                    } else {
                        spinner.setSelection(walletsAdapter.getPosition(currentWallet))
                    }
                }, Consumer<Throwable> { Timber.e(it, "loading wallets failed") })
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextInputEditText>(R.id.field_password).requestFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the wallet-list subscription, so its callback does not touch the spinner after the
        // activity is gone.
        disposables.clear()
    }

    private fun performNewWallet() {
        CreatePasswordActivity.navigator.start(this)
    }

    private fun performLogin() {
        // The selection is saved before validation, so it is remembered even if the password is
        // rejected.
        saveCurrentWallet()

        val field = findViewById<TextInputEditText>(R.id.field_password)
        val password = field.text.toString()

        // Completion starts wallet loading with the typed password, and an error goes to
        // handleError.
        validatePassword(password)
                .subscribe(Action { startWalletLoading(password) }, Consumer {
                    handleError(it)
                })
    }

    private fun saveCurrentWallet() {
        getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("current_wallet", currentWallet).apply()
    }

    private fun startWalletLoading(pass: String) {
        // The password is passed as a char array together with the chosen wallet and the original
        // URI, and finish removes login from the back stack.
        LoadingActivity.createStarter(currentWallet, pass.toCharArray(), uri = args.uri).start(this)
        finish()
    }

    private fun handleError(it: Throwable) {
        // Any other throwable is ignored. EmptyPassword and TooShort are compared with ==, and
        // DeniedSymbols is matched by type because it carries the offending characters.
        when {
            it == PasswordError.EmptyPassword -> showEmptyPasswordError()
            it == PasswordError.TooShort -> showShortPasswordError()
            it is PasswordError.DeniedSymbols -> showDeniedSymbolsError(it.forbiddenChars)
        }
    }

    private fun showEmptyPasswordError() {
        val inputLayout = findViewById<TextInputLayout>(R.id.field_password_wrapper)
        inputLayout.error = getString(eu.tesco.tescoin.R.string.error_password_empty)
    }

    private fun showShortPasswordError() {
        val inputLayout = findViewById<TextInputLayout>(R.id.field_password_wrapper)
        inputLayout.error = getString(eu.tesco.tescoin.R.string.error_password_short)
    }

    private fun showDeniedSymbolsError(symbols: CharArray) {
        // Example: for symbols ['#', ' '], the text grows to the message, a space, then "'#', "
        // and the space label followed by ", ". Then the final two characters are dropped.
        val builder = StringBuilder( getString(eu.tesco.tescoin.R.string.error_password_denied_symbols) + " ")
        for (c in symbols) {
            val symbol = if (c == ' ') {
                getString(eu.tesco.tescoin.R.string.error_password_denied_symbol_space)
            } else {
                "'$c'"
            }
            builder.append("$symbol, ")
        }
        val error = builder.dropLast(2)
        val inputLayout = findViewById<TextInputLayout>(R.id.field_password_wrapper)
        inputLayout.error = error
    }

}
