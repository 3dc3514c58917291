/*
 * Shows an entitlements error in an AlertDialog with a title and a custom content layout.
 * onCreateDialog only builds the dialog. The message, button texts and click handlers are filled
 * in during onResume, after the dialog is shown and its views can be found by id. The second
 * button appears only when args carries a non-blank URL, which it then opens in another app. The
 * dialog is dismissed on pause.
 */
package com.norrivan.presentation.parts.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.R

class EntitlementsErrorDialog(private val args: EntitlementsErrorDialogArgs) : DialogFragment() {

    override fun onPause() {
        super.onPause()

        this.dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()

        // Each lookup may return null, so every access below is null-safe.
        dialog?.apply {
            findViewById<TextView>(R.id.description)?.text = args.message
        }
        val btnPositive = dialog?.findViewById<Button>(R.id.btn_action0)
        btnPositive?.text = getString(R.string.dialog_entitlements_positive_button)

        val btnNegative = dialog?.findViewById<Button>(R.id.btn_action1)
        // A null or blank URL, such as "  ", clears the second button's text and makes it
        // INVISIBLE, which keeps its space in the layout.
        val hasMoreInfo = !args.moreInfoUrl.isNullOrBlank()
        btnNegative?.apply {
            text = if (hasMoreInfo) getString(R.string.dialog_entitlements_more_info) else ""
        }

        btnPositive?.setOnClickListener { dismiss() }
        if (!hasMoreInfo) btnNegative?.visibility = View.INVISIBLE;
        if (hasMoreInfo) btnNegative?.setOnClickListener {
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(args.moreInfoUrl))
            try {
                // If no installed app can open the URL, the exception is swallowed and the dialog
                // still closes.
                startActivity(myIntent)
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity as Context
        return AlertDialog.Builder(context, R.style.MessageDialog).apply {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            setTitle(getString(R.string.dialog_entitlements_title))
            // With a null parent, layout attributes on the inflated root are not applied.
            setView(inflater.inflate(R.layout.notice_dialog_content, null))

        }.create()
    }
}
