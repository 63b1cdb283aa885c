/*
 * Collects a wallet name, a password with its confirmation and an optional imported seed phrase,
 * checks them, and passes them to LoadingActivity. Every edit to the name goes through
 * SymbolFilter and a 25-character limit, and a checkbox shows or hides the seed field. Tapping the
 * create button runs performCreating, which clears old errors and then checks the name, the seed
 * and the password in that order, each check calling the next only if it passes. The first failed
 * check puts its message on its field and takes focus. When all checks pass, createWallet starts
 * LoadingActivity and closes this screen.
 */
package org.solmetro.karbon.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputFilter
import android.text.Spanned
import eu.tesco.tescoin.R
import kotlinx.android.synthetic.main.activity_create_password.*
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.PasswordError
import org.solmetro.karbon.utils.hide
import org.solmetro.karbon.utils.onClick
import org.solmetro.karbon.utils.show
import org.solmetro.karbon.utils.validatePassword
import timber.log.Timber

class CreatePasswordActivity : AppCompatActivity() {

    private val symbolFilter: InputFilter = SymbolFilter()

    // Drops the characters that are not allowed in a wallet name
    private class SymbolFilter : InputFilter {
        // Returning null keeps the input as typed; otherwise every forbidden character between
        // start and end is dropped, whether typed or pasted.
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            if (source.length == 0) return null
            // For an edit "a#b" with start 0 and end 3, allowed becomes "ab".
            val allowed = source.subSequence(start, end).filter { "#?:\"*|/\\<>".indexOf(it) == -1 }
            // Here 2 < 3, so "ab" replaces the edit. If nothing was dropped, null keeps the edit
            // unchanged.
            return if (allowed.length < end - start) allowed else null
        }
    }

    companion object {
        /**
         * Each read builds a new navigator whose intent targets this activity.
         */
        val navigator: ActivityStarter
            get() = CreatePasswordNavigator()

        private class CreatePasswordNavigator : ActivityStarter {
            override fun createIntent(context: Context): Intent {
                return Intent(context, CreatePasswordActivity::class.java)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            finish()
        }
        setContentView(R.layout.activity_create_password)
        // Filters run in array order, so forbidden symbols are removed before the 25-character
        // limit counts what is left.
        field_name.filters = arrayOf(symbolFilter, InputFilter.LengthFilter(25))
        // The seed field is visible only while import is checked. validateSeedReady and
        // createWallet read the same checkbox.
        check_box_import_seed.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true ->field_seed_wrapper.show()
                false -> field_seed_wrapper.hide()
            }
        }
        button_create_wallet.onClick {
            performCreating()
        }
    }

    private fun performCreating() {
        val nameString       = field_name.text.toString().trim()
        val passwordString   = field_password.text.toString()
        val passwordConfirm  = field_password_confirm.text.toString()
        val seedPhraseString = field_seed.text.toString().trim()

        // Clearing every field error first means only the message from this attempt is shown.
        field_name_wrapper.error = null
        field_password_wrapper.error = null
        field_password_confirm_wrapper.error = null
        field_seed_wrapper.error = null

        fun validatePasswords() {
            if (passwordConfirm != passwordString) {
                showPasswordMismatchError()
            } else {
                // validatePassword returns an Rx source. The first lambda creates the wallet when
                // it succeeds, and the second passes the thrown error to processPasswordError.
                validatePassword(passwordString).subscribe({
                    createWallet(nameString, passwordString, seedPhraseString)
                }, {
                    processPasswordError(it)
                })
            }
        }

        fun validateSeedReady() {
            // An imported seed must have exactly 25 words. Words are split on runs of spaces and
            // line breaks, and an empty field counts as 1.
            if (check_box_import_seed.isChecked && countSeedWords(seedPhraseString) != 25) {
                showWrongSeedError()
            } else {
                validatePasswords()
            }
        }

        fun validateName() {
            if (nameString.isEmpty()) {
                showEmptyNameError()
            } else {
                validateSeedReady()
            }
        }

        // This call starts the whole chain. The nested functions are declared in reverse order,
        // but they run name, then seed, then passwords, and each stops at its own error.
        validateName()

    }

    private fun showEmptyNameError() {
        Timber.d("walletEmptyError")
        field_name_wrapper.error = getString(R.string.create_error_name_empty)
        field_name_wrapper.requestFocus()
    }

    private fun showWrongSeedError() {
        Timber.d("seedWrongError")
        field_seed_wrapper.error = getString(R.string.create_error_seed_wrong)
        field_seed_wrapper.requestFocus()
    }

    private fun showPasswordMismatchError() {
        Timber.d("confirmPasswordError")
        field_password_confirm_wrapper.error = getString(R.string.create_error_confirm_password)
        field_password_confirm_wrapper.requestFocus()
    }

    private fun createWallet(name: String, password: String, seed: String) {
        if (check_box_import_seed.isChecked) {
            Timber.d("createWallet: import seed")
            // The seed is passed only when import is checked, and the password is handed over as a
            // char array.
            LoadingActivity.createStarter(name, password.toCharArray(), seed).start(this)
        } else {
            Timber.d("createWallet")
            LoadingActivity.createStarter(name, password.toCharArray()).start(this)
        }
        // Finishing after the start removes this screen from the back stack.
        finish()
    }

    private fun processPasswordError(throwable: Throwable) {
        Timber.d("processPasswordError $throwable")
        when (throwable) {
            // EmptyPassword and TooShort are matched by equality as single values. DeniedSymbols
            // is matched by type because it carries forbiddenChars.
            PasswordError.EmptyPassword -> showEmptyPasswordError()
            PasswordError.TooShort ->      showShortPasswordError()
            is PasswordError.DeniedSymbols -> showDeniedSymbolsError(throwable.forbiddenChars)
        }
    }

    private fun showEmptyPasswordError() {
        Timber.d("emptyPasswordError")
        field_password_wrapper.error = getString(R.string.error_password_empty)
        field_password_wrapper.requestFocus()
    }

    private fun showShortPasswordError() {
        Timber.d("shortPasswordError")
        field_password_wrapper.error = getString(R.string.error_password_short)
        field_password_wrapper.requestFocus()
    }

    private fun showDeniedSymbolsError(chars: CharArray) {
        Timber.d("deniedSymbolsError")
        // For chars '#' and ' ', the builder ends as the prefix plus "'#', " and the space label
        // plus ", ".
        val sb = StringBuilder(getString(R.string.error_password_denied_symbols) + " ")
        chars.forEach { c ->
            sb.append(if (c == ' ') getString(R.string.error_password_denied_symbol_space) else "'$c'")
            sb.append(", ")
        }
        // Dropping the last two characters removes the trailing ", ".
        val errorString = sb.dropLast(2)
        field_password_wrapper.error = errorString
        field_password_wrapper.requestFocus()
    }

    private fun countSeedWords(s: String): Int {
        // The seed was trimmed earlier, so "a  b\nc" splits into 3 words.
        return s.split("\\s+".toRegex()).size
    }

}
