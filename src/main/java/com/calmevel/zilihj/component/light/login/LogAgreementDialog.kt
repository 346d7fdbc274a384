/*
 * Shows a bottom-anchored agreement dialog whose web page must be scrolled to its end before the
 * agree button is enabled. Touches on the WebView post delayed messages to the handler, which
 * re-samples the visible bottom edge every 20 ms and compares it with the rendered content height.
 * Agree and disagree both dismiss the dialog first and then notify the listener set through
 * setOnClickLis.
 */
package com.calmevel.zilihj.component.light.login

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import com.calmevel.zilihj.R
import com.calmevel.zilihj.util.Utils

import java.lang.ref.SoftReference

class LogAgreementDialog(ctx: Context) : Dialog(ctx) {
    companion object {
        interface AgreementListener {
            fun onAgree()
            fun onDisAgree()
        }
    }

    private val positiveText: TextView
    private val colorBlue: Int
    private val colorGray: Int
    private val webView: WebView
    /**
     * Soft reference to the listener; if it has been cleared, the buttons only dismiss the dialog.
     */
    private var sr = SoftReference<AgreementListener>(null)
    private val handler: Handler

    init {
        // Window features must be requested before content is added, which is why setContentView
        // comes last in init.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        val view =
                LayoutInflater.from(ctx).inflate(R.layout.layout_login_agreement, null, false)
        colorBlue = ctx.resources.getColor(R.color.text_blue)
        colorGray = ctx.resources.getColor(R.color.color_D0D3D9)
        positiveText = view.findViewById<Button>(R.id.positiveButton).apply {
            setOnClickListener {
                dismiss()
                sr.get()?.onAgree()
            }
        }
        view.findViewById<Button>(R.id.negativeButton).apply {
            setOnClickListener {
                dismiss()
                sr.get()?.onDisAgree()
            }
        }
        webView = view.findViewById(R.id.web_view)
        // Re-checks the scroll position until it stops changing, then updates the agree button
        handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    0xF01F -> {
                        val h = getScrollY()
                        if (msg.arg1 != h) {
                            removeMessages(0xF01F)
                            val m = Message.obtain()
                            m.what = 0xF01F
                            m.arg1 = h
                            sendMessageDelayed(m, 20)
                        } else {
                            updateStatus()
                        }
                    }
                }
            }
        }
        positiveText.isEnabled = false
        webView.loadUrl("http://docs.example/protocol.html")
        // Each move or lift cancels any pending check and starts a new one with the current bottom
        // edge; returning false leaves the touch to the WebView so it still scrolls.
        webView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    handler.removeMessages(0xF01F)
                    val h = Message.obtain()
                    h.what = 0xF01F
                    h.arg1 = getScrollY()
                    handler.sendMessageDelayed(h, 20)
                }
            }
            false
        }
        setContentView(view)
    }

    /**
     * Bottom edge of the visible area in pixels: scroll offset plus view height, e.g. 1200 + 795 =
     * 1995.
     */
    private fun getScrollY(): Int {
        return webView.scrollY + webView.height
    }

    /**
     * Resets the button to disabled and gray and scrolls back to the top, so every showing
     * requires scrolling to the end again.
     */
    override fun show() {
        positiveText.isEnabled = false
        positiveText.setTextColor(colorGray)
        webView.scrollTo(0, 0)
        super.show()
    }

    /**
     * Content height times scale gives the page height in pixels, and being within 10 px of it
     * counts as the end: 1000 × 2.0 = 2000 against 1995 leaves 5, which enables the button. Once
     * enabled it stays so until show().
     */
    private fun updateStatus() {
        val py = webView.contentHeight * webView.scale
        val cy = getScrollY()
        if (!positiveText.isEnabled && Math.abs(py - cy) < 10) {
            positiveText.isEnabled = true
            positiveText.setTextColor(colorBlue)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Width is the screen width minus 50 dp, height wraps the content, and the window sits at
        // the bottom centre over a transparent background.
        window.setLayout(Utils.getScreenWidth() - Utils.dip2px(50f), ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window.setWindowAnimations(R.style.DialogFullScreen)
    }

    fun setOnClickLis(lis: AgreementListener) {
        sr = SoftReference(lis)
    }
}
