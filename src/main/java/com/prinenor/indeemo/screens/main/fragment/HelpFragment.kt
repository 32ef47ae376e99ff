/*
 * Hosts a WebView that loads a fixed help page. initUI runs inside onCreateView, so the page
 * starts loading before the view is returned, and the fragment also opts into the options menu.
 */
package com.prinenor.indeemo.screens.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.prinenor.indeemo.R

class HelpFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        initUI(view)
        return view
    }

    private fun initUI(v: View) {
        setHasOptionsMenu(true)
        val webMobileHelp = v.findViewById<WebView>(R.id.webViewHelp)
        webMobileHelp.loadUrl("https://help.support.example")
    }
}
