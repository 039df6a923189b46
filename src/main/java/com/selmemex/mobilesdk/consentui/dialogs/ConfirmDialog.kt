/*
 * Builds a full-screen confirmation dialog with OK and cancel buttons over a dimmed background,
 * using the same layout as SingleButtonDialog. All setup happens once in the init block. It first
 * configures the window and can tint the system bars from a color string. It then fills and styles
 * the title, description and both buttons through ViewStyler. Only the OK button reports back,
 * through ConfirmCallback.
 */
package com.selmemex.mobilesdk.consentui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.util.logDebug

internal class ConfirmDialog(context: Context,
                    title: String?, description: String?, okText: String?, cancelText: String?, buttonColor: String?, statusBarColor: String?,
                    regularFont: String, private val callback: ConfirmCallback?
) : Dialog(context) {

    init {
        if (window != null) {
            window!!.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dim_background))
        }
        setContentView(R.layout.lr_privacy_manager_reset_id_dialog)
        setCancelable(true)
        // MATCH_PARENT in both directions lets the dimmed background drawable fill the whole
        // screen, not just the dialog content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
        // The statusBarColor and navigationBarColor setters need API 21, so older devices keep
        // their default bar colors.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // A null or blank color skips tinting. The light-icon check below still runs.
                if (statusBarColor?.isNotBlank() == true) {
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = Color.parseColor(statusBarColor)
                    // The navigation bar gets the same color as the status bar.
                    window?.navigationBarColor = Color.parseColor(statusBarColor)
                }
                // Use dark status bar icons on a light status bar color so they stay readable
                if (ViewStyler.isLightColor(statusBarColor)) {
                    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } catch (e: IllegalArgumentException) {
                // Color.parseColor throws for a string it cannot parse. The exception skips the
                // rest of the bar styling and is only logged, so the dialog still opens.
                logDebug(this, "Status bar color error: $e")
            } catch (e: NullPointerException) {
                logDebug(this, "Status bar color null: $e")
            }
        }
        findViewById<TextView>(R.id.pmDialogTitleTv)?.text = title
        findViewById<TextView>(R.id.pmDialogTitleTv)?.let { ViewStyler.applyFont(it, regularFont) }
        findViewById<TextView>(R.id.pmDialogDescTv)?.text = description
        findViewById<TextView>(R.id.pmDialogDescTv)?.let { ViewStyler.applyFont(it, regularFont) }
        findViewById<TextView>(R.id.pmDialogOkBtn)?.let { ViewStyler.applyTextColor(it, buttonColor) }
        findViewById<TextView>(R.id.pmDialogOkBtn)?.let { ViewStyler.applyFont(it, regularFont) }
        findViewById<TextView>(R.id.pmDialogOkBtn)?.text = okText
        findViewById<TextView>(R.id.pmDialogCancelBtn)?.let { ViewStyler.applyTextColor(it, buttonColor) }
        findViewById<TextView>(R.id.pmDialogCancelBtn)?.let { ViewStyler.applyFont(it, regularFont) }
        findViewById<TextView>(R.id.pmDialogCancelBtn)?.text = cancelText
        // When cancelText is null or empty, tapping cancel does nothing. Back still closes the
        // dialog because it is cancelable, and onConfirmed is not called in either case.
        findViewById<TextView>(R.id.pmDialogCancelBtn)?.setOnClickListener {
            if (cancelText?.isNotEmpty() == true)
                dismiss()
        }
        // The dialog is dismissed before the callback runs, so the callback's work happens with
        // the dialog already closing.
        findViewById<TextView>(R.id.pmDialogOkBtn)?.setOnClickListener {
            dismiss()
            callback?.onConfirmed()
        }
    }

    /**
     * Implemented by the caller. It is called from the OK button's click listener.
     */
    interface ConfirmCallback {
        fun onConfirmed()
    }
}
