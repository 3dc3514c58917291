/*
 * An overlay fragment that walks the user through installing the app on a device. Creating it logs
 * a metrics stage event. When its view is created, it sets the overlay layout, reads the device
 * from the controller's session, and picks the image: a bundled drawable when the configured image
 * URL's file name ends with a fixed suffix, otherwise a remote download. It then fills in the
 * instructions and the confirm button's label from ConfigFacade by device type. Tapping confirm
 * calls the controller's dismiss and then closes the overlay with a reason string.
 */
package tv.belsario.repackaged

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import java.net.URL
import tv.belsario.R
import tv.belsario.metrics.MetricsEvent
import tv.belsario.ui.presentations.views.ActionControlsView
import tv.belsario.ui.presentations.views.GuidedInstructionsView
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

/**
 * Fragment to show the guided install steps.
 * 
 */
internal class GuidedInstallCardFragment : OverlayFragment<ConnectionContract.ConnectionView>(), ConnectionContract.ConnectionHandler {

    companion object {

        private val TAG = "GuidedInstallCardFragment"

        /**
         * The controller may be null; the overlay is still dismissed, always after the controller
         * has been notified.
         */
        private fun onOkClicked(fragment: GuidedInstallCardFragment, view: View) {
            val presenter = fragment.getController()

            presenter?.dismiss()

            fragment.dismissOverlay("USER_TAPPED_ON_OK")
        }
    }

    private fun getRemoteImageUrl(deviceInstance: ScreenDevice?): String {
        return ConfigFacade.getInstance().getGuidedAppInstallRemoteImageUrl(deviceInstance?.deviceType?.typeName ?: "")
    }

    private fun bindInstructions(deviceInstance: ScreenDevice?, guidedInstructionsView: GuidedInstructionsView) {
        val vGuidedAppInstallInstructions = ConfigFacade.getInstance()
            .getGuidedAppInstallInstructions(deviceInstance?.deviceType?.typeName ?: "")
        guidedInstructionsView.showInstructions(deviceInstance, vGuidedAppInstallInstructions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MetricsLogger.logStageEvent(MetricsEvent.GUIDED_APP_INSTALL_CARD_SHOWN, 0, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lookups below use ids from this layout, and their !! assertions throw if any view is
        // missing.
        setOverlayContentView(R.layout.vzb_fragment_guided_app_install)

        val controller = getController()
        // The session device may be null. The helpers then still query the config, without a
        // device type.
        val j = controller?.getSession()

        // Loading Container
        val loadingContainer = view.findViewById<BelsarioProgressSpinner>(R.id.vzb_guided_app_install_spinner)!!

        // Load the remote image
        val remoteImage = view.findViewById<BelsarioImageView>(R.id.vzb_guided_app_install_remote_image_view)!!

        // set image for guided overlay
        val remoteImageUrl = getRemoteImageUrl(j)
        // Example: for a URL with path "/img/remote-v2.png", the path is cut after the last "/" to
        // "remote-v2.png" and before the last "." to "remote-v2". A malformed non-empty URL makes
        // the URL constructor throw MalformedURLException.
        var fileName = ""
        if (remoteImageUrl.isNotEmpty()) {
            val url = URL(remoteImageUrl)
            fileName = url.path
            fileName = fileName.substringAfterLast("/").substringBeforeLast(".")
        }

        // Only the bundled-image branch skips the network; every other file name, including an
        // empty one, goes to loadRemoteImage.
        val local = fileName.endsWith("roku-remote")
        if (local) showLocalImage(loadingContainer, remoteImage, R.drawable.vzb_roku_remote)
        else loadRemoteImage(loadingContainer, remoteImage, remoteImageUrl)

        // Instruction view
        val guidedInstructionsView = view
            .findViewById<GuidedInstructionsView>(R.id.vzb_guided_app_install_guided_instructions_view)!!
        // The session device is also passed to the instructions view, alongside the config for its
        // type.
        bindInstructions(j, guidedInstructionsView)

        val actionView =
            view.findViewById<ActionControlsView>(R.id.vzb_guided_app_install_action_controls_view)!!
        actionView.setLayoutOption(0)
        actionView.getConfirmActionButton().setText(ConfigFacade.getInstance().getGuidedAppInstallConfirmLabel())
        actionView.getConfirmActionButton().setOnClickListener { v -> onOkClicked(this, v) }
    }

    override fun getScreenName(): String {
        return "GUIDED_APP_INSTALL_OVERLAY_CARD"
    }

    /**
     * If the drawable cannot be turned into a bitmap, the image view is left untouched, but the
     * spinner is hidden either way.
     */
    private fun showLocalImage(loadingContainer: BelsarioProgressSpinner,
                               remoteImage: BelsarioImageView,
                               resId: Int) {
        val bitmap = UiUtils.drawableToBitmap(context, resId)
        if (bitmap != null) {
            remoteImage.setImageBitmap(bitmap)
        }
        loadingContainer.visibility = View.GONE
    }

    private fun loadRemoteImage(loadingContainer: BelsarioProgressSpinner,
                                remoteImage: BelsarioImageView,
                                imageUrl: String) {
        // On success, the bitmap is set and the spinner hidden. On failure, only a verbose log is
        // written and the spinner's visibility is not changed.
        remoteImage.loadImage(imageUrl, object : ICommandCallback<Bitmap> {
            override fun onSuccess(bitmap: Bitmap) {
                remoteImage.setImageBitmap(bitmap)
                loadingContainer.visibility = View.GONE
            }

            override fun onFailure(error: BelsarioError?) {
                Logger.v(TAG.toString(), "Error loading the image, error = " + if (error != null) error else "unknown")
            }
        })
    }

}
