/*
 * Builds the task list screen from the user type, stored preferences, bundled HTML files and the
 * task list manager. initUI first chooses between a remote welcome page and the detail views, then
 * configures the WebViews and loads each HTML block, hiding a section when its file is empty.
 * Finally it inflates one row per task, sorted by sequence. The intro and tips WebViews switch
 * between a 120dp collapsed height and full height through onClick. After a page loads, injected
 * script reports its height to JSInterface, which removes the toggle and shows the whole page when
 * the content is short. taskListType, read from preferences, sets the sort order, where the
 * completion message goes and which row fields are shown.
 */
package com.prinenor.indeemo.screens.tasklist

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.databinding.FragmentNativeTasklistBinding
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.util.UiUtils

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

import org.apache.commons.lang3.StringEscapeUtils

class NativeTaskListFragment : Fragment(), View.OnClickListener {

    private lateinit var binding: FragmentNativeTasklistBinding
    /**
     * Read from preferences in initUI: 3 sorts descending and shows completion percentages, 2
     * shows end dates, 1 and 2 put the completion message at the bottom, and any other value sorts
     * ascending with the message at the top.
     */
    private var taskListType: Int = 0

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Resolved when the fragment is constructed, so the application singleton must already exist
     * at that point.
     */
    private val prefs = TweekabooApp.getInstance().sharedPreferencesManager

    /**
     * Gives code outside the fragment access to this fragment's disposable container.
     */
    fun getCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initUI and onClick both read binding, so it has to be assigned before initUI runs.
        binding = FragmentNativeTasklistBinding.inflate(inflater)
        initUI()
        return binding.root
    }

    /**
     * Shows the action bar and sets its title on every resume, because other screens may hide it
     * or change the title.
     */
    override fun onResume() {
        super.onResume()
        TweekabooApp.getInstance().mainActivity.supportActionBar?.show()
        TweekabooApp.getInstance().mainActivity.supportActionBar?.title = getString(R.string.drawer_task_list)
        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    private fun initUI() {
        val userType = TweekabooApp.getInstance().sharedPreferencesManager.getUserType(context)
        // A case-insensitive match means "Indeemo" lowercases to "indeemo", so the argument is
        // false and the remote welcome page replaces the detail views.
        shouldShowNotLinkedProjectWebView(userType.lowercase(Locale.ROOT) != "indeemo")

        taskListType = prefs.getTaskListType(TweekabooApp.getInstance())

        val content = getString(R.string.show_more)
        val spanString = SpannableString(content)
        var span = UnderlineSpan()
        // One SpannableString receives both spans and is set on both toggles, so each toggle
        // starts with an underlined show_more.
        spanString.setSpan(span, 0, binding.tvUploadIntroShowHide.text.length, 0)
        binding.tvUploadIntroShowHide.setText(spanString)
        span = UnderlineSpan()
        spanString.setSpan(span, 0, binding.tvUploadTipsShowHide.text.length, 0)
        binding.tvUploadTipsShowHide.setText(spanString)
        binding.tvUploadIntroShowHide.setOnClickListener(this)
        binding.tvUploadTipsShowHide.setOnClickListener(this)

        val wvList = listOf(
            binding.wvIntro,
            binding.wvUploadTips,
            binding.wvCompletionMsgTop,
            binding.wvCompletionMsgBottom
        )

        // All four WebViews get the same settings: JavaScript, file access, DOM storage,
        // third-party cookies and cache-first loading.
        for (wv in wvList) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true)

            wv.settings.javaScriptEnabled = true
            wv.settings.allowFileAccess = true
            wv.settings.domStorageEnabled = true
            wv.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            wv.webChromeClient = WebChromeClient()
            wv.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Runs after every load and passes the body height to
                    // window.HTMLOUT.pageHeight. Only the intro and tips views register HTMLOUT,
                    // further below.
                    view?.loadUrl("javascript:( function () { window.HTMLOUT.pageHeight(document.body.scrollHeight); } ) ()")
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Links open in a dialog instead of inside the WebView. Returning true keeps
                    // the embedded page where it is.
                    UiUtils.openURLInWebViewDialog(request?.url.toString(), requireActivity())
                    return true
                }
            }
        }

        // Both sections are expanded on the first visit, and on every later visit while the
        // uploaded count is zero or less. callOnClick goes through onClick, which turns show_more
        // into show_less and sets WRAP_CONTENT.
        if (!prefs.getTaskListScreenOpenedOnce(TweekabooApp.getInstance()) || prefs.getTaskListUploadedNum(
                TweekabooApp.getInstance()
            ) <= 0
        ) {
            binding.tvUploadIntroShowHide.callOnClick()
            binding.tvUploadTipsShowHide.callOnClick()

            prefs.setTaskListScreenOpenedOnce(TweekabooApp.getInstance(), true)
        }

        val shortWvList = listOf(
            binding.wvIntro,
            binding.wvUploadTips
        )
        for (wv in shortWvList) {
            // pageHeight is called on a JavaScript thread, so view changes are posted with
            // runOnUiThread. The callback's false return value is ignored by JSInterface.
            wv.addJavascriptInterface(JSInterface(wv) {
                activity?.runOnUiThread {
                    // A page that is shorter than the collapsed height needs no toggle, so the
                    // toggle is hidden and the view sizes itself to its content.
                    if (wv.id == R.id.wvIntro) {
                        binding.tvUploadIntroShowHide.visibility = View.GONE
                        binding.wvIntro.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    } else if (wv.id == R.id.wvUploadTips) {
                        binding.tvUploadTipsShowHide.visibility = View.GONE
                        binding.wvUploadTips.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
                false
            }, "HTMLOUT")
        }

        val introText =
            FileUtils.getFileContent(TweekabooApp.getInstance(), "nativeTaskListIntro.html")
        // An empty intro file hides the intro's WebView, its toggle and its heading.
        if (introText.isEmpty()) {
            binding.wvIntro.visibility = View.GONE
            binding.tvUploadIntroShowHide.visibility = View.GONE
            binding.tvIntro.visibility = View.GONE
        } else {
            binding.wvIntro.loadDataWithBaseURL(
                "https://m.tasks.example/", introText, "text/html; charset=utf-8", "UTF-8", null
            )
        }

        val tipsText =
            FileUtils.getFileContent(TweekabooApp.getInstance(), "nativeTaskListTips.html")
        if (tipsText.isEmpty()) {
            binding.wvUploadTips.visibility = View.GONE
            binding.tvUploadTipsShowHide.visibility = View.GONE
            binding.tvUploadTips.visibility = View.GONE
            // An empty tips file also hides the red line under the intro, because the line
            // separates intro from tips.
            binding.viewUploadIntroRedLine.visibility = View.GONE
        } else {
            binding.wvUploadTips.loadDataWithBaseURL(
                "https://m.tasks.example/", tipsText, "text/html; charset=utf-8", "UTF-8", null
            )
        }

        val noticeText =
            FileUtils.getFileContent(TweekabooApp.getInstance(), "nativeTaskListNotice.html")
        // The notice is only made visible when its file has content. Otherwise the layout's own
        // visibility applies.
        if (noticeText.isNotEmpty()) {
            binding.wvNotice.visibility = View.VISIBLE
            binding.viewNoticeRedLine.visibility = View.VISIBLE

            binding.wvNotice.loadDataWithBaseURL(
                "https://m.tasks.example/", noticeText, "text/html; charset=utf-8", "UTF-8", null
            )
        }

        val noticePSText =
            FileUtils.getFileContent(TweekabooApp.getInstance(), "nativeTaskListNoticePS.html")
        if (noticePSText.isEmpty()) {
            binding.wvPS.visibility = View.GONE
            binding.viewPSRedLine.visibility = View.GONE
        } else {
            binding.wvPS.loadDataWithBaseURL(
                "https://m.tasks.example/", noticePSText, "text/html; charset=utf-8", "UTF-8", null
            )
        }

        val completionMsgText =
            FileUtils.getFileContent(TweekabooApp.getInstance(), "nativeTaskListCompletionMsg.html")
        if (completionMsgText.isNotEmpty()) {
            // Types 1 and 2 use the bottom slot. Every other type, including 3, uses the top slot.
            if (taskListType == 1 || taskListType == 2) {
                //to bottom
                binding.tvCompletionMsgBottom.visibility = View.VISIBLE
                binding.wvCompletionMsgBottom.visibility = View.VISIBLE
                binding.viewComplMsgRedLineBottom.visibility = View.VISIBLE

                binding.wvCompletionMsgBottom.loadDataWithBaseURL(
                    "https://m.tasks.example/",
                    completionMsgText,
                    "text/html; charset=utf-8",
                    "UTF-8",
                    null
                )
            } else {
                //to top
                binding.tvCompletionMsgTop.visibility = View.VISIBLE
                binding.viewComplMsgRedLineTop.visibility = View.VISIBLE
                binding.wvCompletionMsgTop.visibility = View.VISIBLE

                binding.wvCompletionMsgTop.loadDataWithBaseURL(
                    "https://m.tasks.example/",
                    completionMsgText,
                    "text/html; charset=utf-8",
                    "UTF-8",
                    null
                )
            }
        }

        // sortBy and sortByDescending reorder this list object in place.
        val srcList = TweekabooApp.getInstance().tasklistManager.all

        // With sequences 2, 5, 1, type 3 gives 5, 2, 1 and every other type gives 1, 2, 5. Lists
        // with one item or none are not sorted.
        if (taskListType == 3) { //descending by sequence
            if (srcList.size > 1)
                srcList.sortByDescending { it.sequence }
        } else { //ascending by sequence
            if (srcList.size > 1)
                srcList.sortBy { it.sequence }
        }

        if (srcList.size > 0) {

            for (taskItem in srcList) {
                // Rows are inflated with attachToRoot set to false so that addView below attaches
                // each one exactly once.
                val inflater = LayoutInflater.from(requireActivity())
                val item =
                    inflater.inflate(
                        R.layout.task_list_item,
                        binding.llTaskListEntries,
                        false
                    )

                // The tag carries the task id to the click handler, which casts it back to Int.
                item.tag = taskItem.id
                val tvName = item.findViewById<TextView>(R.id.tvTaskListName)
                // unescapeHtml4 turns entities such as &amp; into plain characters before the name
                // is displayed.
                tvName.text = StringEscapeUtils.unescapeHtml4(taskItem.task_name)

                val tvReqResp = item.findViewById<TextView>(R.id.tvRequiredResponses)
                tvReqResp.text = taskItem.required_responses

                val tvPhoto = item.findViewById<TextView>(R.id.tvPhotoCount)
                tvPhoto.text = "${taskItem.photo}"

                val tvVideo = item.findViewById<TextView>(R.id.tvVideoCount)
                tvVideo.text = "${taskItem.video}"

                val tvNote = item.findViewById<TextView>(R.id.tvNoteCount)
                tvNote.text = "${taskItem.note}"

                if (taskListType == 3) {
                    val tvComplPerc = item.findViewById<TextView>(R.id.tvCompletionPerc)
                    // Only type 3 shows the percentage, so a value of 40 is displayed as "40%".
                    tvComplPerc.text = String.format("%d%%", taskItem.complete_percentage)
                } else {
                    val llCompletionPerc = item.findViewById<LinearLayout>(R.id.llCompletionPerc)
                    llCompletionPerc.visibility = View.GONE
                }

                // The end date row is shown only for type 2 when end time is non-empty. In every
                // other case it is removed.
                if (taskListType != 2 || taskItem.task_end_time.isNullOrEmpty()) {
                    val llTaskEndDate = item.findViewById<LinearLayout>(R.id.llTaskEndDate)
                    llTaskEndDate.visibility = View.GONE
                } else {
                    val tvTaskEndDate = item.findViewById<TextView>(R.id.tvTaskEndDate)
                    tvTaskEndDate.text = taskItem.task_end_time
                }

                item.setOnClickListener {
                    val idx = it.tag as Int

                    // Ids of zero or less do not navigate.
                    if (idx > 0) {
                        TweekabooApp.getInstance().mainActivity.navigateToNativeTaskListDetail(idx)
                    }
                }

                binding.llTaskListEntries.addView(item)
            }
        }
    }

    /**
     * Switches between expanded and collapsed, based on whether the toggle text contains
     * show_more. Expanding sets WRAP_CONTENT. Collapsing sets 120dp in pixels, so a density of 2.0
     * gives 240px.
     */
    override fun onClick(v: View?) {
        var tvReference: TextView? = null
        var wvRef: WebView? = null
        if (v != null && v.id == R.id.tvUploadIntroShowHide) {
            tvReference = binding.tvUploadIntroShowHide
            wvRef = binding.wvIntro
        } else if (v != null && v.id == R.id.tvUploadTipsShowHide) {
            tvReference = binding.tvUploadTipsShowHide
            wvRef = binding.wvUploadTips
        }

        if (tvReference?.text != null && tvReference.text.contains(getString(R.string.show_more))) {
            tvReference.text = getString(R.string.show_less)
            tvReference.paintFlags = tvReference.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            wvRef?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            tvReference?.text = getString(R.string.show_more)
            tvReference?.paintFlags = tvReference?.paintFlags!! or Paint.UNDERLINE_TEXT_FLAG
            wvRef?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (120 * resources.displayMetrics.density).toInt()
            )
        }
    }

    /**
     * Used in the task list when no projects are linked to the user
     * */
    private fun shouldShowNotLinkedProjectWebView(activeProjectsValidated: Boolean) {
        // A false argument loads the remote welcome page with JavaScript on and hides the task
        // details. A true argument shows the details and hides the welcome page.
        if (!activeProjectsValidated) {
            binding.wvNotLinked.visibility = View.VISIBLE
            binding.wvNotLinked.settings.javaScriptEnabled = true

            binding.wvNotLinked.loadUrl("https://resources.tasks.example/default-welcome-task-list")

            binding.llDetailViews.visibility = View.GONE
        } else {
            binding.wvNotLinked.visibility = View.GONE
            binding.llDetailViews.visibility = View.VISIBLE
        }
    }

    /**
     * Attached under the name HTMLOUT to a single WebView. shouldExpand runs only when the
     * reported height is below the collapsed threshold.
     */
    class JSInterface(private val wv: WebView, private val shouldExpand: Handler.Callback) {

        // Called from the page with its content height; expands when shorter than the collapsed height
        @JavascriptInterface
        fun pageHeight(jsResult: String?) {
            // Density appears on both sides, so in effect the check is whether the CSS height is
            // under 120. At density 2, a height of 100 gives 200 < 240 and expands, while 150
            // gives 300 and does not.
            if (jsResult != null && Integer.parseInt(jsResult) * wv.context.resources.displayMetrics.density < (120 * wv.context.resources.displayMetrics.density).toInt()) {
                shouldExpand.handleMessage(Message())
            }
        }
    }
}
