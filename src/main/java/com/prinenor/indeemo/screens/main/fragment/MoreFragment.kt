/*
 * Builds the account screen. onCreateView inflates the layout and, through initUI, loads the
 * stored user email into the email field and the label. It also routes four buttons to this
 * fragment's single onClick. onClick picks by view id: copy the email to the clipboard, log out
 * through the main activity, open a help web page, or write a support email that includes device
 * details. Because the copy action reads the email field, initUI has to run before any click can
 * do useful work.
 */
package com.prinenor.indeemo.screens.main.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.Utils

class MoreFragment : Fragment(), View.OnClickListener {

    /**
     * Set in initUI during onCreateView and read by copyEmailToClipboard, so it keeps its initial
     * value until the view exists.
     */
    var email: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        initUI(view)
        return view
    }

    private fun initUI(view: View) {
        // The same preferences call is made twice, once for this field and once for the label, so
        // both show the same stored email.
        email =
            TweekabooApp.getInstance().getSharedPreferencesManager().getUserEmail(TweekabooApp.getContext())
        view.findViewById<TextView>(R.id.tvCopyEmail).text =
            TweekabooApp.getInstance().getSharedPreferencesManager().getUserEmail(TweekabooApp.getContext())
        view.findViewById<ImageButton>(R.id.btnCopyEmail).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnLogout).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnHelp).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnContact).setOnClickListener(this)
        // The root is marked important for accessibility first, then initial focus is moved to the
        // action bar.
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    private fun copyEmailToClipboard() {
        // The ?. call means nothing is copied if the clipboard service lookup returns null.
        ContextCompat.getSystemService(TweekabooApp.getContext(), ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText("", email))
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens; ids not listed
        // here are also ignored.
        when (v?.id) {
            R.id.btnCopyEmail -> copyEmailToClipboard()
            R.id.btnLogout -> TweekabooApp.getInstance().getMainActivity().logout()
            R.id.btnHelp -> goToHelp()
            R.id.btnContact -> startContactUsActivity()
        }
    }

    private fun goToHelp() {
        Log.e("", "goToHelp")
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://android-help.vendor.example/support/solutions"))
        startActivity(intent)
    }

    private fun startContactUsActivity() {
        // This MIME type steers the chooser toward email clients.
        val mimeType = "message/rfc822"
        val emailAddress = arrayOf("android-support@vendor.example")
        // trimIndent removes the first blank line and the shared indentation, so the body opens
        // with several empty lines for the user's message, followed by the diagnostic lines.
        val emailBodyDev = """
            
            
            
            
            
            
            
            
            
            Device model: ${Utils.getDeviceModel(TweekabooApp.getContext())}
            Android Version: ${Utils.getOsVersion()}
            App version: ${Utils.getAppVersionName(TweekabooApp.getContext())}
            Build: 1968
            Sign in email:${TweekabooApp.getInstance().getSharedPreferencesManager().getUserEmail(TweekabooApp.getContext())}
            """.trimIndent()

        // Only the first address in the array is used; the subject and chooser title come from
        // string resources.
        ShareCompat.IntentBuilder.from(requireActivity())
            .setType(mimeType)
            .addEmailTo(emailAddress[0])
            .setSubject(getString(R.string.support_email_subject))
            .setText(emailBodyDev)
            .setChooserTitle(getString(R.string.not_email_sent))
            .startChooser()
    }

}
