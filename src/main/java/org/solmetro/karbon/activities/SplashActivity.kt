/*
 * Asks the wallet files, on an io thread, whether any wallet exists. Then, on the main thread, it
 * starts either the login screen, passing on the intent's URI, or the create screen, and finishes.
 * A failed lookup is logged and treated as having no wallets.
 */
package org.solmetro.karbon.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.argsLazy
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

/**
 * The launcher: sends a user with stored wallets to the login screen, and one without to the
 * create screen. A payment URI that opened the app goes on to the login screen.
 */
class SplashActivity : AppCompatActivity() {

    private class Starter(val uri: Uri?) : ActivityStarter {
        override fun createIntent(context: Context): Intent =
                Intent(context, SplashActivity::class.java).setData(uri)

        companion object {
            val creator: (Intent) -> Starter = { Starter(it.data) }
        }
    }

    companion object {
        fun createStarter(uri: Uri? = null): ActivityStarter = Starter(uri)
    }

    private val args: Starter by argsLazy(Starter.creator)

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        walletManager().getWalletFiles().hasWallets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .onErrorReturn {
                    Timber.e(it, "looking for wallets failed")
                    // Falling back to false sends the user to create a wallet rather than leaving
                    // this screen open.
                    false
                }
                .subscribe { hasWallets ->
                    if (hasWallets) {
                        LoginActivity.createStarter(args.uri).start(this)
                    } else {
                        CreatePasswordActivity.navigator.start(this)
                    }
                    // Finished in both cases, so going back never returns here.
                    finish()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
