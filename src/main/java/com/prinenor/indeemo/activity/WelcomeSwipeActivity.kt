/*
 * Hosts the welcome screen and swaps it for the tips pager once WelcomeFragment reports a swipe
 * through its callback. The welcome fragment is added only on first creation. After recreation,
 * the attach listener rewires the restored fragment's callback. Any result returned to this
 * activity ends it with RESULT_OK.
 */
package com.prinenor.indeemo.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.prinenor.indeemo.R
import com.prinenor.indeemo.adapters.WelcomeFragment
import com.prinenor.indeemo.screens.tips.TipsPagerFragment

class WelcomeSwipeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // A welcome fragment restored after recreation gets its callback back.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is WelcomeFragment) fragment.actionCallback = { showTips() }
        }
        // The listener is registered before super.onCreate because fragments are restored inside
        // it. A restored WelcomeFragment is built through its no-argument constructor, so it
        // starts with the empty default callback.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_swipe)

        // Skipped on recreation so a second welcome fragment is not stacked on the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container,
                    WelcomeFragment {
                        showTips()
                    }
                )
                .commitNow()
        }
    }

    private val tipsPagerFragment = TipsPagerFragment()

    private fun showTips() {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            replace(R.id.container, tipsPagerFragment)
            // Back returns to the welcome fragment.
            addToBackStack(null)
            commit()
        }
    }

    /**
     * The request and result codes are not inspected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(RESULT_OK, Intent())
        finish()
    }
}
