/*
 * Shows a full-screen, screen-capture-protected notice built in Compose from NoticeArgs and
 * reports the chosen action to a listener. On first creation the args come through the
 * NoticeDialogArgs constructor. After the system recreates the fragment with the no-arg
 * constructor, they are restored from saved state instead. onCreate resolves the listener and
 * restores the args before onCreateView composes the content, whose callbacks read noticeArgs only
 * when they fire.
 */
package com.norrivan.presentation.parts.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.components.NoticeDialogContent
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.NoticeDialogContentBinding
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import org.koin.java.KoinJavaComponent.inject

class NoticeDialog : DialogFragment {

    private var fragmentBinding: NoticeDialogContentBinding? = null
    /**
     * Throws if read before onCreateView inflates the binding.
     */
    private val binding get() = fragmentBinding!!
    private val errorHandler: ErrorHandler by inject(ErrorHandler::class.java)
    private var listener: NoticeDialogListener? = null
    private var noticeArgs: NoticeArgs? = null

    companion object {
        private const val SAVED_NOTICE_ARGS = "savedNoticeArgs"
    }

    /**
     * Used on system recreation; noticeArgs stays null until getSavedNoticeArgs restores it.
     */
    constructor() : super()

    constructor(dialogArgs: NoticeDialogArgs) : this() {
        noticeArgs = dialogArgs.noticeArgs
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getListener()
        // Saved args replace any constructor args only when the bundle holds a NoticeArgs.
        getSavedNoticeArgs(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must run before the dialog's content is set, which happens after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        protectFromRecording(dialog)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window background lets the Compose content supply all the visuals.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (fragmentBinding == null) {
            fragmentBinding = NoticeDialogContentBinding.inflate(inflater, container, false)
            binding.lifecycleOwner = viewLifecycleOwner
        }

        binding.noticeDialogCompose.setContent {
            EpixTheme {
                // Missing args render empty text and no actions.
                NoticeDialogContent(
                    title = noticeArgs?.title ?: "",
                    description = noticeArgs?.description ?: "",
                    actions = noticeArgs?.actions?.toImmutableList() ?: persistentListOf(),
                    onAction = { action ->
                        listener?.onAction(
                            noticeArgs?.playlistId ?: "",
                            action.continuationContext
                        )
                        if (noticeArgs?.canBeDismissed == true) {
                            // The listener is told first; with canBeDismissed false or args
                            // missing, the dialog stays open.
                            dismiss()
                        }
                    },
                    onDismiss = {
                        if (noticeArgs?.canBeDismissed == true) {
                            dismiss()
                        }
                    }
                )
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set once the view exists so the window fills the whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when no args were ever set.
        outState.putSerializable(SAVED_NOTICE_ARGS, noticeArgs)
    }

    private fun getListener() {
        try {
            // A non-null parent fragment is tried first, and the activity only when there is no
            // parent. A host that doesn't implement the interface throws ClassCastException, which
            // is reported and leaves listener null, so actions are not delivered.
            listener = (
                parentFragment as NoticeDialogListener?
                    ?: activity as NoticeDialogListener
                )
        } catch (e: ClassCastException) {
            errorHandler.onError(e)
        }
    }

    private fun getSavedNoticeArgs(savedInstanceState: Bundle?) {
        savedInstanceState?.let { bundle ->
            val args: NoticeArgs? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Typed lookup on API 33 and above; older versions cast instead, yielding null for
                // any other type.
                bundle.getSerializable(SAVED_NOTICE_ARGS, NoticeArgs::class.java)
            } else {
                bundle.getSerializable(SAVED_NOTICE_ARGS) as? NoticeArgs
            }
            args?.let { noticeArgs = it }
        }
    }

    private fun protectFromRecording(dialog: Dialog) {
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }
}
