/*
 * Builds an Android debug dialog from the player_diagnostics_dialog layout and wires its widgets
 * to a DiagnosticsController, a PlaybackExperienceController and the ServiceDebugConfig singleton.
 * Callers chain setContext and the optional controller setters, then call create. create inflates
 * the view, runs initializeDiagnostics and then initializeControlsDebugging, and wraps the result
 * in a cancelable AlertDialog. Diagnostics checkbox choices are written to the nested DebugOptions
 * config singleton and replayed as clicks the next time a dialog is built, so overlays come back
 * as they were left. The builder's fields hold the state its listeners read later: the chosen
 * failover mode, the zigzag settings, the quality-level list and the pending endpoint overrides
 * with their location.
 */
package com.amazon.avod.playbackclient.debug;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amazon.avod.config.ServiceDebugConfig;
import com.amazon.avod.content.QATriggerManifestSimulation;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.content.urlvending.QaManifestSimulationMode;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.R;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Enums;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builds the player diagnostics dialog, which holds the diagnostics overlay options and the
 * playback controls debugging options (failover triggers, zigzag, bitrate override, playback speed,
 * manifest simulation and service endpoint overrides).
 */
public class DebugDialogBuilder {
    /**
     * Player Diagnostics object that initializes the Diagnostics overlay and controls.
     */
    private DiagnosticsController mDiagnosticsController;

    /**
     * Used for inflating the view and building the AlertDialog.
     */
    private Context mContext;

    /**
     * Track list of runnables that should be invoked by showListener
     */
    private final List<Runnable> mOnShowRunnables = Lists.newArrayList();

    /**
     * Controls the player.
     * This will be used to manually trigger failovers.
     */
    private PlaybackExperienceController mPlaybackExperienceController;

    /**
     * Provides access to get the current Debug Options
     */
    private final DebugOptions mDebugOptions = DebugOptions.getInstance();

    /**
     * Provides access to change the service debug configs.
     */
    private final ServiceDebugConfig mServiceDebugConfig = ServiceDebugConfig.getInstance();

    /**
     * Represents the failover mode that will be triggered when a failover is trigger
     */
    private FailoverMode mFailoverModeOverride;

    /**
     * List of all of the available VideoQualityLevels for the current loaded asset.
     */
    private List<QualityLevel> mVideoQualityLevels;

    /**
     * The interval at which the zigzag strategy will happen when enabled.
     */
    private int mZigZagInterval = ZIGZAG_DEFAULT_VALUE;

    /**
     * Whether or not the zigzag strategy is enabled.
     */
    private boolean mZigZagEnabled = false;

    /**
     * A map of API names to their overridden endpoints.
     */
    private Map<String, String> mOverriddenEndpoints = new HashMap<>();

    /**
     * The service endpoint location to override.
     */
    private String mServiceEndpointOverrideLocation = ENDPOINT_LOCATIONS.get(0);

    /**
     * Zigzag interval bounds used by the frequency text watcher. Any typed value is clamped into
     * 1..600, and 10 is both the field's starting value and the text first shown in the box.
     */
    private static final int ZIGZAG_MAX_VALUE = 600;
    private static final int ZIGZAG_MIN_VALUE = 1;
    private static final int ZIGZAG_DEFAULT_VALUE = 10;
    /**
     * Playback speed limits. The seek bar maps its progress linearly onto this 0.5 to 2.0 span,
     * and PLAYBACK_SPEED_RANGE (1.5) is the scale factor used in both directions of that mapping.
     */
    private static final float MAX_PLAYBACK_SPEED = 2.0f;
    private static final float MIN_PLAYBACK_SPEED = .5f;
    private static final float PLAYBACK_SPEED_RANGE = MAX_PLAYBACK_SPEED - MIN_PLAYBACK_SPEED;
    /**
     * Pieces joined into an override endpoint: the protocol, then the selected location and this
     * suffix separated by a dot.
     */
    private static final String PROTOCOL = "https://";
    private static final String GAMMA_URL_SUFFIX = "api.av-gamma.com";
    /**
     * Text shown in an endpoint row when the config holds no override for that API.
     */
    private static final String DEFAULT_PREFIX = "<Default>";
    /**
     * Location codes offered by the location dropdown. The dropdown position indexes this list
     * directly, and entry 0 is the starting location before any selection is made.
     */
    private static final List<String> ENDPOINT_LOCATIONS = Arrays.asList("na", "eu", "fe");

    /**
     * Required before create, whose state check fails without a context. A null argument throws
     * immediately from checkNotNull instead of failing later during inflation.
     */
    public DebugDialogBuilder setContext(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
        return this;
    }

    /**
     * Sets DiagnosticsController object.
     *
     * @param diagnosticsController DiagnosticsController Object.
     * @return DebugDialogBuilder A reference to this builder.
     */
    public DebugDialogBuilder setDiagnosticsController(final DiagnosticsController diagnosticsController) {
        // May be left null. initializeDiagnostics then skips the whole diagnostics section and
        // logs that it did so.
        mDiagnosticsController = diagnosticsController;
        return this;
    }

    /**
     * Sets the PlaybackExperienceController.
     *
     * @param controller The PlaybackExperienceController.
     * @return DebugDialogBuilder A reference to this builder.
     */
    public DebugDialogBuilder setPlaybackExperienceController(final PlaybackExperienceController controller) {
        // May be left null. initializeControlsDebugging then disables the failover, zigzag
        // frequency, bitrate, speed and live diagnostics launch controls instead of attaching
        // listeners to them.
        mPlaybackExperienceController = controller;
        return this;
    }

    /**
     * Initializes Diagnostic Options and handlers including visibility and functions of the view.
     */
    private void initializeDiagnostics(final View baseView) {
        /* If no diagnostics controller is available, then skip setting up diagnostics */
        if (mDiagnosticsController == null) {
            PlayerDLog.logf("Diagnostics controller not set - skipping setup.");
            return;
        }

        // The diagnostics container is made visible only on this path. Without a controller, its
        // visibility stays as the layout defines it.
        final View diagnosticOptionsContainer = baseView.findViewById(R.id.DiagnosticOptions);
        diagnosticOptionsContainer.setVisibility(View.VISIBLE);

        final CheckBox showGraphLinearBox = diagnosticOptionsContainer.findViewById(R.id.ShowGraphLinear);
        final CheckBox showGraphLogarithmicBox = diagnosticOptionsContainer.findViewById(R.id.ShowGraphLogarithmic);
        final CheckBox showGraphEquiSpaceBox = diagnosticOptionsContainer.findViewById(R.id.ShowGraphEqualBandwidthSpaced);
        final CheckBox compactView = diagnosticOptionsContainer.findViewById(R.id.CompactView);
        final CheckBox showQualityScoreGraph = diagnosticOptionsContainer.findViewById(R.id.ShowQualityScore);

        // The compact view and quality score listeners are attached before loadDebugOptions runs.
        // Restoring state works by clicking the boxes and depends on these listeners to apply each
        // option.
        compactView.setOnClickListener(createCompactViewListener(compactView));
        showQualityScoreGraph.setOnClickListener(createQualityScoreGraphListener(showQualityScoreGraph));

        // All three graph boxes share this list so that whichever one is checked can uncheck the
        // others, keeping at most one bandwidth scale shown.
        final List<CheckBox> showGraphCheckBoxes = Lists.newArrayList(
                showGraphLinearBox,
                showGraphLogarithmicBox,
                showGraphEquiSpaceBox
        );
        showGraphLinearBox.setOnClickListener(createDiagnosticsGraphSwitchListener(showGraphLinearBox, DiagnosticsController.BandwidthScale.LINEAR, showGraphCheckBoxes, compactView));
        showGraphLogarithmicBox.setOnClickListener(createDiagnosticsGraphSwitchListener(showGraphLogarithmicBox, DiagnosticsController.BandwidthScale.LOGARITHMIC, showGraphCheckBoxes, compactView));
        showGraphEquiSpaceBox.setOnClickListener(createDiagnosticsGraphSwitchListener(showGraphEquiSpaceBox, DiagnosticsController.BandwidthScale.EQUISPACED, showGraphCheckBoxes, compactView));

        // The text, toast, CDN and internal state boxes each get an independent show/hide
        // listener; unlike the graph boxes, they do not affect one another.
        final CheckBox showText = diagnosticOptionsContainer.findViewById(R.id.ShowText);
        showText.setOnClickListener(createDiagnosticsToggleTextListener(showText));

        final CheckBox showToast = diagnosticOptionsContainer.findViewById(R.id.ShowToast);
        showToast.setOnClickListener(createDiagnosticsToastListener(showToast));

        final CheckBox showCdnGraph = diagnosticOptionsContainer.findViewById(R.id.ShowCDN);
        showCdnGraph.setOnClickListener(createDiagnosticsCdnGraphListener(showCdnGraph));

        final CheckBox showInternalState = diagnosticOptionsContainer.findViewById(R.id.ShowInternalState);
        showInternalState.setOnClickListener(createInternalStateListener(showInternalState));

        // This must run after every listener is attached. Each restored option is replayed as a
        // click, which toggles the box and runs the listener that updates DebugOptions and the
        // controller.
        loadDebugOptions(
                showGraphLinearBox,
                showGraphLogarithmicBox,
                showGraphEquiSpaceBox,
                showText,
                showToast,
                showCdnGraph,
                compactView,
                showQualityScoreGraph,
                showInternalState);
    }

    /**
     * Loads the previous state of all debug options.
     */
    private void loadDebugOptions(final CheckBox showGraphLinearBox,
                                  final CheckBox showGraphLogarithmicBox,
                                  final CheckBox showGraphEquispaceBox,
                                  final CheckBox showText,
                                  final CheckBox showToast,
                                  final CheckBox showCdn,
                                  final CheckBox compactView,
                                  final CheckBox showQualityScoreGraph,
                                  final CheckBox showInternalState) {

        // Compact view is restored before the graph boxes. A replayed graph click then reads the
        // compact box as already checked and draws the graph with the matching compact setting.
        if (mDebugOptions.isCompactViewEnabled()) {
            compactView.performClick();
        }

        // Only the first stored scale, in the order linear, logarithmic, equispaced, is replayed.
        // setShowGraph keeps at most one of these flags true, so normally only one is set anyway.
        if (mDebugOptions.isGraphLinearEnabled()) {
            showGraphLinearBox.performClick();
        } else if (mDebugOptions.isGraphLogarithmicEnabled()) {
            showGraphLogarithmicBox.performClick();
        } else if (mDebugOptions.isGraphEquiSpacedEnabled()) {
            showGraphEquispaceBox.performClick();
        }

        if (mDebugOptions.isInfoTextEnabled()) {
            showText.performClick();
        }

        if (mDebugOptions.isDiagnosticToastEnabled()) {
            showToast.performClick();
        }

        if (mDebugOptions.isDiagnosticCdnGraphEnabled()) {
            showCdn.performClick();
        }

        if (mDebugOptions.isQualityScoreGraphEnabled()) {
            showQualityScoreGraph.performClick();
        }

        if (mDebugOptions.isInternalStateEnabled()) {
            showInternalState.performClick();
        }

        /* The server override shows the internal state directly, without
           checking the checkbox - hence why the click is not performed on the view. */
        if (mDebugOptions.isInternalStateEnabledByOverride()) {
            // This path neither changes the checkbox nor writes the stored internal state flag, so
            // the server override leaves both unchanged.
            mDiagnosticsController.showInternalState();
        }

    }

    /**
     * Creates a click listener to display the player diagnostics graph overlay.
     *
     * @param checked The CheckBox to switch for displaying graph overlay.
     * @param showGraphCheckBoxes a list of graph CheckBoxes; the others are unchecked when this one is checked.
     * @param compactViewCheckBox a CheckBox to check to whether the graph background should be displayed
     * @return OnClickListener
     */
    @Nonnull
    private View.OnClickListener createDiagnosticsGraphSwitchListener(final CheckBox checked,
                                                                      final DiagnosticsController.BandwidthScale scale,
                                                                      final List<CheckBox> showGraphCheckBoxes,
                                                                      final CheckBox compactViewCheckBox) {
        // The controller is captured when the listener is built. Replacing mDiagnosticsController
        // afterwards does not affect listeners that are already attached.
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The new state is stored first. setShowGraph clears all three scale flags and
                // sets only this scale when the box is checked, so unchecking it leaves no scale
                // stored.
                mDebugOptions.setShowGraph(scale, checked.isChecked(), compactViewCheckBox.isChecked());

                if (checked.isChecked()) {
                    diagnosticsController.showDiagnosticGraph(scale, compactViewCheckBox.isChecked());

                    // setChecked changes the other boxes without a click, so their listeners do
                    // not run. Their stored flags were already cleared by setShowGraph above.
                    for (final CheckBox box : showGraphCheckBoxes) {
                        if (box != checked) {
                            box.setChecked(false);
                        }
                    }
                } else {
                    // Unchecking any graph box hides the single graph, whatever scale it was
                    // showing.
                    diagnosticsController.hideDiagnosticGraph();
                }
            }
        };
    }

    /**
     * Creates a click listener to redraw the player diagnostics graph overlay for compact view.
     *
     * @param compactViewCheckBox The CheckBox to switch for whether the graph background should be displayed
     * @return OnClickListener
     */
    @Nonnull
    private View.OnClickListener createCompactViewListener(final CheckBox compactViewCheckBox) {
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Example: with logarithmic stored and compact just checked, the graph is hidden
                // and redrawn as logarithmic with compact true. With no scale stored, the graph is
                // only hidden.
                final boolean compactView = compactViewCheckBox.isChecked();
                mDebugOptions.setCompactView(compactView);
                // The graph is hidden and then shown again with the new flag, so a graph that is
                // already open is rebuilt using it.
                diagnosticsController.hideDiagnosticGraph();
                if (mDebugOptions.isGraphLinearEnabled()) {
                    diagnosticsController.showDiagnosticGraph(DiagnosticsController.BandwidthScale.LINEAR, compactViewCheckBox.isChecked());
                } else if (mDebugOptions.isGraphLogarithmicEnabled()) {
                    diagnosticsController.showDiagnosticGraph(DiagnosticsController.BandwidthScale.LOGARITHMIC, compactViewCheckBox.isChecked());

                } else if (mDebugOptions.isGraphEquiSpacedEnabled()) {
                    diagnosticsController.showDiagnosticGraph(DiagnosticsController.BandwidthScale.EQUISPACED, compactViewCheckBox.isChecked());
                }
            }
        };
    }

    /**
     * Creates a click listener to display the player diagnostics text overlay.
     *
     * @param checked The CheckBox to switch for displaying text overlay.
     * @return OnClickListener
     */
    @Nonnull
    private View.OnClickListener createDiagnosticsToggleTextListener(final CheckBox checked) {
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same pattern as the other toggle listeners: store the box's new state, then show
                // or hide the matching overlay on the controller captured at creation.
                mDebugOptions.setShowText(checked.isChecked());

                if (checked.isChecked()) {
                    diagnosticsController.showDiagnosticInfoString();
                } else {
                    diagnosticsController.hideDiagnosticInfoString();
                }
            }
        };
    }

    /**
     * View.OnclickListener which sets up the show quality score graph checkbox
     *
     * @param showQualityScoreGraph the checkbox to set quality score listener
     * @return OnCLickListener to check if the show quality score graph should be displayed
     */
    @Nonnull
    private View.OnClickListener createQualityScoreGraphListener(@Nonnull CheckBox showQualityScoreGraph) {
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return v -> {
            // The stored value is what loadDebugOptions replays, so a checked quality score box
            // reappears checked in the next dialog.
            mDebugOptions.setShowQualityScore(showQualityScoreGraph.isChecked());

            if (showQualityScoreGraph.isChecked()) {
                diagnosticsController.showQualityScoreGraph();
            } else {
                diagnosticsController.hideQualityScoreGraph();
            }
        };
    }

    /**
     * Creates a click listener to display the player diagnostics CDN Graph.
     *
     * @param checked The CheckBox to switch for displaying the CDN graph.
     * @return OnClickListener
     */
    @Nonnull
    private View.OnClickListener createDiagnosticsCdnGraphListener(final CheckBox checked) {
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stored under its own config key, independent of the bandwidth graph flags, so
                // the CDN graph can be shown alongside any scale.
                mDebugOptions.setShowCdn(checked.isChecked());

                if (checked.isChecked()) {
                    diagnosticsController.showDiagnosticCdnGraph();
                } else {
                    diagnosticsController.hideDiagnosticCdnGraph();
                }
            }
        };
    }

    @Nonnull
    private View.OnClickListener createInternalStateListener(final CheckBox checked) {
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the checkbox-driven flag is written here. The server override flag read by
                // loadDebugOptions has no setter in this code.
                mDebugOptions.setShowInternalState(checked.isChecked());

                if (checked.isChecked()) {
                    diagnosticsController.showInternalState();
                } else {
                    diagnosticsController.hideInternalState();
                }
            }
        };
    }

    /**
     * Creates a click listener to display the player diagnostics toast.
     *
     * @param checked The CheckBox to switch for displaying diagnostic toasts.
     * @return OnClickListener
     */
    @Nonnull
    private View.OnClickListener createDiagnosticsToastListener(final CheckBox checked) {
        final DiagnosticsController diagnosticsController = mDiagnosticsController;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // As with the other boxes, the stored value decides whether the next dialog
                // replays a click on this box.
                mDebugOptions.setShowToast(checked.isChecked());

                if (checked.isChecked()) {
                    diagnosticsController.showDiagnosticToast();
                } else {
                    diagnosticsController.hideDiagnosticToast();
                }
            }
        };
    }

    /**
     * Prepare the view for Controls debugging.
     */
    private void initializeControlsDebugging(final View baseView) {
        //Link up the Service Endpoint Override UI.
        initializeServiceEndpointOverrides(baseView.findViewById(R.id.ServiceEndpointOverrides));


        //Link up the CDN Switch controls
        baseView
            .findViewById(R.id.ControlsDebuggingCDNSwitch)
            .setVisibility(View.VISIBLE);

        // All views are looked up before the controller check so that the disable branch can reach
        // them. The failover mode spinner, zigzag toggle, manifest simulation spinner and close
        // button are neither disabled nor wired in that branch.
        final View cdnSwitchButton = baseView.findViewById(R.id.CDNSwitchButton);
        final View manifestSwitchButton = baseView.findViewById(R.id.ManifestSwitchButton);
        final View originSwitchButton = baseView.findViewById(R.id.OriginSwitchButton);
        final Spinner failoverModeOverrideDropdown = baseView.findViewById(R.id.OverrideFailoverMode);
        final ToggleButton zigZagEnabledToggle = baseView.findViewById(R.id.ZigZagEnabled);
        final EditText zigZagFrequency = baseView.findViewById(R.id.ZigZagFrequency);
        final Spinner videoBitrateDropdown = baseView.findViewById(R.id.OverrideVideoBitrateDropdown);
        final SeekBar playbackSpeedSeekBar = baseView.findViewById(R.id.PlaybackSpeedSeekBar);
        final TextView playbackSpeedValue = baseView.findViewById(R.id.PlaybackSpeedValue);
        final LinearLayout launchDiagnosticLayout = baseView.findViewById(R.id.LaunchDiagnostics);
        final LinearLayout liveDiagnosticLayout = baseView.findViewById(R.id.LiveDiagnosticView);
        final Spinner manifestSimulationDropDown = baseView.findViewById(R.id.ManifestSimulationDropdown);
        final View launchDiagnosticsButton = baseView.findViewById(R.id.LiveDiagnosticLaunchButton);
        final View liveDiagnosticCloseButton = baseView.findViewById(R.id.LiveDiagnosticViewClose);

        // Without a controller, the controls that would call it are disabled rather than given
        // listeners.
        if (mPlaybackExperienceController == null) {
            cdnSwitchButton.setEnabled(false);
            manifestSwitchButton.setEnabled(false);
            originSwitchButton.setEnabled(false);
            zigZagFrequency.setEnabled(false);
            videoBitrateDropdown.setEnabled(false);
            playbackSpeedSeekBar.setEnabled(false);
            launchDiagnosticsButton.setEnabled(false);
        } else {
            // Each failover button passes the mode held in mFailoverModeOverride at click time, so
            // a spinner change affects later clicks. The mode is null when the placeholder entry
            // is selected.
            cdnSwitchButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlaybackExperienceController.manuallyTriggerFailover(FailoverType.CDN, mFailoverModeOverride);
                        }
                    });

            manifestSwitchButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlaybackExperienceController.manuallyTriggerFailover(FailoverType.MANIFEST_SERVICE, mFailoverModeOverride);
                        }
                    });

            originSwitchButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlaybackExperienceController.manuallyTriggerFailover(FailoverType.ORIGIN, mFailoverModeOverride);
                        }
                    });

            // Launch and close swap the two diagnostic layouts, so exactly one of them is visible
            // after either click.
            launchDiagnosticsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    launchDiagnosticLayout.setVisibility(View.GONE);
                    liveDiagnosticLayout.setVisibility(View.VISIBLE);
                }
            });

            liveDiagnosticCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    liveDiagnosticLayout.setVisibility(View.GONE);
                    launchDiagnosticLayout.setVisibility(View.VISIBLE);
                }
            });

            // The spinners are filled only when a controller exists. Their selections feed
            // mFailoverModeOverride and the manifest simulation singleton respectively.
            initializeFailoverModeOverrideSpinner(failoverModeOverrideDropdown);
            initializeManifestSimulationSpinner(manifestSimulationDropDown);

            // The toggle starts off in every new dialog, whatever earlier dialogs set.
            // mZigZagEnabled also starts false, so the two agree.
            zigZagEnabledToggle.setChecked(false);
            zigZagEnabledToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    // Storing the flag and re-sending at once makes enabling take effect without
                    // editing the frequency. Disabling sends 0.
                    mZigZagEnabled = isChecked;
                    updateZigZagInterval();
                }
            });

            // The text is set before the watcher is attached, so this initial value triggers no
            // callback; the field already holds the same default.
            zigZagFrequency.setText(String.valueOf(ZIGZAG_DEFAULT_VALUE));
            zigZagFrequency.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    // unused
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // unused
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    int frequency;
                    try {
                        // Parsing fails on empty or non-numeric text, which is treated as 0 and
                        // then clamped up to 1 below.
                        frequency = Integer.parseInt(s.toString());
                    } catch (final NumberFormatException e) {
                        frequency = 0;
                    }

                    // Clamp examples: 0 gives 1, 45 stays 45, 900 gives 600.
                    mZigZagInterval = Math.max(ZIGZAG_MIN_VALUE, Math.min(ZIGZAG_MAX_VALUE, frequency));
                    // When clamping changed the value, the box is rewritten to show it, and
                    // setText runs this watcher again with a number that now passes unchanged. An
                    // empty box is left empty so typing can continue, even though the interval is
                    // already 1.
                    if ((mZigZagInterval != frequency) && s.length() > 0) {
                        zigZagFrequency.setText(String.valueOf(mZigZagInterval));
                    }
                    // This runs on every edit, including the nested one after a rewrite, so the
                    // controller may receive the same interval twice.
                    updateZigZagInterval();
                }
            });

            // The quality levels of the currently loaded video are read once, when the dialog is
            // built; later manifest changes are not reflected.
            initializeOverrideVideoBitrateDropdown(videoBitrateDropdown);

            // Initial progress places the bar at normal speed: (1 - 0.5) * 100 / 1.5 is 33.3,
            // truncated to 33. The listener is attached afterwards, so this sends nothing to the
            // controller.
            playbackSpeedSeekBar.setProgress((int)((1-MIN_PLAYBACK_SPEED) * 100 / PLAYBACK_SPEED_RANGE));
            playbackSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Inverse mapping from progress to speed: 0 gives 0.5 and 100 gives 2.0.
                    // Progress 33 gives 33 / 100 * 1.5 + 0.5 = 0.995. Every change is applied
                    // immediately, since fromUser is not checked.
                    float playbackSpeed = (float)(progress / (float)100 * PLAYBACK_SPEED_RANGE + MIN_PLAYBACK_SPEED);
                    PlayerDLog.logf("Setting playback speed to %s", playbackSpeed);
                    mPlaybackExperienceController.setPlaybackSpeed(playbackSpeed);
                    playbackSpeedValue.setText(String.valueOf(playbackSpeed));
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                    //unused
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    //unused
                }
            });
        }

        // Shown whether or not a controller is set, so disabled controls remain visible.
        final View controlsDebuggingOptions = baseView.findViewById(R.id.ControlsDebuggingOptions);
        controlsDebuggingOptions.setVisibility(View.VISIBLE);
    }

    /**
     * Initialize the whole view for service endpoint overrides.
     * @param endpointOverridesUIContainer The view that holds the service endpoint override controls.
     */
    private void initializeServiceEndpointOverrides(@Nonnull final View endpointOverridesUIContainer) {
        // Logic for the disable/enable checkbox
        CheckBox enabledCheckBox = (CheckBox) endpointOverridesUIContainer.findViewById(R.id.EnableEndpointOverrides);
        View endpointOverridesContainer = endpointOverridesUIContainer.findViewById(R.id.EndpointOverridesContainer);
        // The listener writes the config flag and shows or hides the override list along with it.
        enabledCheckBox.setOnCheckedChangeListener((checkbox, isChecked) -> {
            mServiceDebugConfig.setUseServerApiSpecificOverride(isChecked);
            endpointOverridesContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        // The listener is attached first so that restoring the stored flag runs it. setChecked
        // calls the listener only when the checked state actually changes.
        enabledCheckBox.setChecked(mServiceDebugConfig.shouldUseServerApiSpecificOverride());

        // Render the endpoint overrides list
        LinearLayout endpointOverridesList = (LinearLayout) endpointOverridesUIContainer.findViewById(R.id.EndpointOverridesList);
        // The list must be built before the location dropdown, whose listener finds each row's
        // text view by its API-name tag.
        initializeEndpointOverridesList(endpointOverridesList);

        // Render the endpoint location overrides dropdown
        final Spinner endpointLocationDropdown = (Spinner) endpointOverridesUIContainer.findViewById(R.id.EndpointLocationDropdown);
        initializeEndpointLocationDropdown(endpointLocationDropdown, endpointOverridesList);
    }

    /**
     * @param endpointOverrideDropdown The spinner used to select the endpoint location.
     * @param endpointOverridesList UI that displays the list of endpoint overrides.
     */
    private void initializeEndpointLocationDropdown(@Nonnull final Spinner endpointOverrideDropdown, @Nonnull LinearLayout endpointOverridesList) {
        // A copy of the locations backs the adapter, in the same order, so adapter positions match
        // ENDPOINT_LOCATIONS indexes.
        ArrayList<String> locations = new ArrayList<>(ENDPOINT_LOCATIONS);
        ArrayAdapter<String> dropdownArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, locations);
        dropdownArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endpointOverrideDropdown.setAdapter(dropdownArrayAdapter);
        endpointOverrideDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position maps straight into the shared list; for example, position 1 selects
                // eu.
                mServiceEndpointOverrideLocation = ENDPOINT_LOCATIONS.get(position);

                // Update any overrides in place with the newly selected endpoint location.
                updateOverriddenEndpoints();
                setEndpointOverrides();
                updateEndpointTextViews();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

            // Only APIs toggled in this dialog are in the map. Entries set to null by an unchecked
            // box stay null, and overrides present in the config but never toggled here are left
            // alone. Replacing the value of an existing key is not a structural change to a
            // HashMap, so put is allowed during this entry iteration.
            private void updateOverriddenEndpoints() {
                for (Map.Entry<String, String> entry: mOverriddenEndpoints.entrySet()) {
                    if (entry.getValue() != null) {
                        mOverriddenEndpoints.put(entry.getKey(), Joiner.on("").join(
                                PROTOCOL, Joiner.on('.').join(mServiceEndpointOverrideLocation, GAMMA_URL_SUFFIX)));
                    }
                }
            }

            // Refreshes every row label from the config after setEndpointOverrides has written it,
            // showing the override or the default marker. It depends on the list holding a
            // TextView tagged with each supported API name.
            private void updateEndpointTextViews() {
                for (String apiName: mServiceDebugConfig.getSupportedDebugAPIs()) {
                    ((TextView) endpointOverridesList.findViewWithTag(apiName)).setText(
                            (CharSequence) mServiceDebugConfig.getServerApiSpecificOverride(apiName).or(DEFAULT_PREFIX));
                }
            }
        });
    }

    /**
     * Render a list of available endpoints and checkboxes to override them.
     * @param endpointOverridesList UI that displays the overrides list.
     */
    private void initializeEndpointOverridesList(@Nonnull final LinearLayout endpointOverridesList) {
        for (String apiName: mServiceDebugConfig.getSupportedDebugAPIs()) {
            // One horizontal row per supported API, holding a checkbox, the current override text
            // and the API name. The text view is tagged with the API name so the location listener
            // can find it later.
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView override = new TextView(mContext);
            override.setTag(apiName);
            override.setText((CharSequence) mServiceDebugConfig.getServerApiSpecificOverride(apiName).or(DEFAULT_PREFIX));

            CheckBox checkBox = new CheckBox(mContext);
            // The box starts checked when the config already holds an override for this API.
            checkBox.setChecked(mServiceDebugConfig.getServerApiSpecificOverride(apiName).isPresent());
            // Checking records a new endpoint built from the currently selected location;
            // unchecking records null. The whole map, not only this API, is then pushed to the
            // config, and the row text is reread from it.
            checkBox.setOnClickListener(v -> {
                boolean isChecked = checkBox.isChecked();

                // If checked, build the override from the selected location and gamma domain.
                if (isChecked) {
                    mOverriddenEndpoints.put(apiName, Joiner.on("")
                            .join(PROTOCOL, Joiner.on('.').join(mServiceEndpointOverrideLocation, GAMMA_URL_SUFFIX)));
                } else {
                    // null is kept as a value rather than removing the key. setEndpointOverrides
                    // then passes null for this API, and the location listener skips it.
                    mOverriddenEndpoints.put(apiName, null);
                }

                setEndpointOverrides();
                override.setText((CharSequence)mServiceDebugConfig.getServerApiSpecificOverride(apiName).or(DEFAULT_PREFIX));
            });

            TextView apiNameUI = new TextView(mContext);
            apiNameUI.setText(apiName);

            row.addView(checkBox);
            row.addView(override);
            row.addView(apiNameUI);
            endpointOverridesList.addView(row);
        }
    }

    /**
     * Applies any new overrides.
     */
    private void setEndpointOverrides() {
        // Writes every entry recorded in this dialog, including nulls from unchecked boxes. APIs
        // never toggled here are not written.
        for (Map.Entry<String, String> entry: mOverriddenEndpoints.entrySet()) {
            mServiceDebugConfig.setServerApiSpecificOverride(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Initializes the Failover Mode override Spinner
     *
     * @param failoverModeOverrideDropdown The spinner that should be used to populate the FailoverModes.
     */
    private void initializeFailoverModeOverrideSpinner(@Nonnull final Spinner failoverModeOverrideDropdown) {
        // Position 0 is a placeholder label; positions 1 onward follow FailoverMode.values()
        // order.
        List<String> failoverModes = Lists.newArrayList();
        failoverModes.add("No FailoverMode Override");
        for (FailoverMode mode: FailoverMode.values()) {
            failoverModes.add(mode.name());
        }

        ArrayAdapter<String> dropdownArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, failoverModes);
        dropdownArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        failoverModeOverrideDropdown.setAdapter(dropdownArrayAdapter);
        failoverModeOverrideDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The placeholder is not an enum name, so getIfPresent returns absent and the
                // override becomes null. Any other position yields the FailoverMode of that name.
                mFailoverModeOverride = Enums.getIfPresent(FailoverMode.class, failoverModes.get(position)).orNull();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * Initializes the Manifest Simulation Spinner.
     *
     * @param manifestSimulationDropDown The spinner that should be used to populate the manifest simulation modes.
     */
    private void initializeManifestSimulationSpinner(@Nonnull final Spinner manifestSimulationDropDown) {
        List<String> manifestSimulationModes = Lists.newArrayList();

        // Names are listed in QaManifestSimulationMode.values() order, but the listener below
        // branches on position, not on the name.
        for (QaManifestSimulationMode mode: QaManifestSimulationMode.values()) {
            manifestSimulationModes.add(mode.name());
        }

        ArrayAdapter<String> dropdownArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, manifestSimulationModes);
        dropdownArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        manifestSimulationDropDown.setAdapter(dropdownArrayAdapter);

        manifestSimulationDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 clears the simulation with a null action and false. Positions 1 to 4
                // set a fixed action string with true, and any later position only logs an error.
                switch (position) {
                    case 0:
                        QATriggerManifestSimulation.getInstance().setIntentAction(null, false);
                        break;
                    case 1:
                        QATriggerManifestSimulation.getInstance().setIntentAction("singleCDN", true);
                        break;
                    case 2:
                        QATriggerManifestSimulation.getInstance().setIntentAction("multipleCDN", true);
                        break;
                    case 3:
                        QATriggerManifestSimulation.getInstance().setIntentAction("singleOrigin", true);
                        break;
                    case 4:
                        QATriggerManifestSimulation.getInstance().setIntentAction("multipleOrigin", true);
                        break;
                    default:
                        PlayerDLog.errorf("Unsupported intent action");
                        break;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                //unused
            }
        });
    }

    /**
     * Initialize a spinner control for overriding the video bitrate of a stream. This allows the bitrate
     * to be locked to a particular level instead of adapting dynamically.
     *
     * @param overrideVideoBitrateDropdown The spinner that should be used to populate the bitrate levels.
     */
    private void initializeOverrideVideoBitrateDropdown(final Spinner overrideVideoBitrateDropdown) {
        // This must run before the adapter is built, because getDropdownArrayAdapter and the
        // selection listener both read mVideoQualityLevels.
        setVideoQualityLevels();

        ArrayAdapter<String> dropdownArrayAdapter = getDropdownArrayAdapter();
        dropdownArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        overrideVideoBitrateDropdown.setAdapter(dropdownArrayAdapter);
        overrideVideoBitrateDropdown.setOnItemSelectedListener(getOverrideVideoBitrateDropdownListener());
    }

    /**
     * Create an array adapter used to populate a dropdown with the current manifest's supported bitrates.
     *
     * @return An array adapter used with spinner dropdown menus.
     */
    @Nonnull
    private ArrayAdapter<String> getDropdownArrayAdapter() {
        List<String> bitrates = new ArrayList<>();
        // Entry 0 is the no-override choice, so level i of mVideoQualityLevels appears at position
        // i + 1. With a null list, only this entry exists.
        bitrates.add("No Bitrate Override");
        if (mVideoQualityLevels != null) {
            for (final QualityLevel level : mVideoQualityLevels) {
                bitrates.add(level.toString());
            }
        }
        return new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, bitrates);
    }

    /**
     * Set the class variable of the available VideoQualityLevels
     */
    private void setVideoQualityLevels() {
        try {
            // A null array from the config becomes an empty list. If the call throws, the
            // exception is logged and mVideoQualityLevels keeps its previous value, which is null
            // on the first call.
            final QualityLevel[] videoQualityLevels = mPlaybackExperienceController.getVideoConfig().getVideoQualityLevels();
            mVideoQualityLevels = (videoQualityLevels != null) ? new ArrayList<QualityLevel>(Arrays.asList(videoQualityLevels)) : new ArrayList<QualityLevel>();
        } catch (IllegalPlayerStateException | IllegalStateException e) {
            PlayerDLog.exceptionf(e, "Something went wrong while getting the mVideoQualityLevels");
        }
    }

    /**
     * Get the OnItemSelectedListener to be used for the overrideVideoBitrateDropdown.
     * This will use the selected item to override the video quality of the player.
     *
     * @return The OnItemSelectedListener that sets the current bitrate override.
     */
    @Nonnull
    private AdapterView.OnItemSelectedListener getOverrideVideoBitrateDropdownListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Shifts the position back past the placeholder. Position 0 gives -1 and sends
                // null to clear the override; position 3 selects the level at index 2.
                final int qualityLevelIndex = position - 1;
                final QualityLevel qualityLevel = (qualityLevelIndex >= 0 && mVideoQualityLevels != null) ?
                        mVideoQualityLevels.get(qualityLevelIndex) : null;
                mPlaybackExperienceController.overrideVideoQuality(qualityLevel);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Unused
            }
        };
    }

    /**
     * Updates the state of the zigzag strategy.
     */
    private void updateZigZagInterval() {
        // Sends 0 when zigzag is disabled; otherwise it sends the clamped interval in the range
        // 1..600.
        mPlaybackExperienceController.setFailoverZigZagSpeed(mZigZagEnabled ? mZigZagInterval : 0);
    }

    /**
     * Creates the AlertDialog.
     */
    public Dialog create() {
        // Only the context is mandatory. Either controller may be left unset, and its section is
        // skipped or disabled by the init methods.
        Preconditions.checkState(mContext != null, "The context must be set before calling the create() method.");

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        final View baseView = inflater.inflate(R.layout.player_diagnostics_dialog, null);

        // Diagnostics setup replays stored options as clicks, so overlays on the controller start
        // changing here, before the dialog is shown.
        initializeDiagnostics(baseView);
        initializeControlsDebugging(baseView);

        /* Hook everything together and return. */
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setView(baseView)
                .create();
        // Runs each queued runnable in list order every time the dialog is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // Run anything which should occur on onShow.
                for (final Runnable runnable : mOnShowRunnables) {
                    runnable.run();
                }
            }
        });

        return alertDialog;
    }

    /**
     * DebugOptions which holds which were enabled or disabled for each feature.
     * This is a singleton class.
     */
    private static class DebugOptions extends MediaConfigBase {

        /**
         * Returns the single instance, which is created when SingletonHolder is first initialized,
         * that is, on the first call.
         */
        private static DebugOptions getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Each flag is a boolean config value defaulting to false. The INTERNAL ones are written
         * by the setters below; the SERVER one has no setter here and is only read.
         */
        private final ConfigurationValue<Boolean> mShowGraphLinear = newBooleanConfigValue("PlaybackDiagnostics_showGraphLinear", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowGraphLogarithmic = newBooleanConfigValue("PlaybackDiagnostics_showLogarithmic", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowGraphEquiSpaced = newBooleanConfigValue("PlaybackDiagnostics_showEquiSpaced", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowText = newBooleanConfigValue("PlaybackDiagnostics_showInfoText", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowToast = newBooleanConfigValue("PlaybackDiagnostics_showDiagnosticToast", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowCdn = newBooleanConfigValue("PlaybackDiagnostic_showDiagnosticCdnGraph", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mCompactView = newBooleanConfigValue("PlaybackDiagnostic_compactView", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowQualityScore = newBooleanConfigValue("PlaybackDiagnostic_showQualityScore", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowInternalState = newBooleanConfigValue("PlaybackDiagnostic_showInternalState", false, ConfigType.INTERNAL);
        private final ConfigurationValue<Boolean> mShowInternalStateByOverride = newBooleanConfigValue("PlaybackDiagnostic_showInternalState_byOverride", false, ConfigType.SERVER);

        private static class SingletonHolder {

            private static final DebugOptions INSTANCE = new DebugOptions();
        }

        DebugOptions() {

        }

        /**
         * All three scale flags are cleared before one is set, so after any call at most one scale
         * is stored. When isEnabled is false, or the scale matches no case, none is stored.
         * Compact view is stored on every call.
         */
        private void setShowGraph(DiagnosticsController.BandwidthScale scale, boolean isEnabled, boolean isCompactViewEnabled) {
            mShowGraphLogarithmic.updateValue(false);
            mShowGraphLinear.updateValue(false);
            mShowGraphEquiSpaced.updateValue(false);
            mCompactView.updateValue(isCompactViewEnabled);
            if (isEnabled) {
                switch (scale) {
                    case LINEAR:
                        mShowGraphLinear.updateValue(true);
                        break;
                    case LOGARITHMIC:
                        mShowGraphLogarithmic.updateValue(true);
                        break;
                    case EQUISPACED:
                        mShowGraphEquiSpaced.updateValue(true);
                        break;
                    default:
                        break;
                }
            }
        }

        private void setShowText(boolean isChecked) {
            mShowText.updateValue(isChecked);
        }

        private void setShowToast(boolean isChecked) {
            mShowToast.updateValue(isChecked);
        }

        private void setShowCdn(boolean isChecked) {
            mShowCdn.updateValue(isChecked);
        }

        /**
         * These getters feed loadDebugOptions' replay and the compact view listener's choice of
         * which scale to redraw.
         */
        private boolean isGraphLinearEnabled() {
            return mShowGraphLinear.getValue();
        }

        private boolean isGraphLogarithmicEnabled() {
            return mShowGraphLogarithmic.getValue();
        }

        private boolean isGraphEquiSpacedEnabled() {
            return mShowGraphEquiSpaced.getValue();
        }

        private boolean isInfoTextEnabled() {
            return mShowText.getValue();
        }

        private boolean isDiagnosticToastEnabled() {
            return mShowToast.getValue();
        }

        private boolean isDiagnosticCdnGraphEnabled() {
            return mShowCdn.getValue();
        }

        boolean isCompactViewEnabled() {
            return mCompactView.getValue();
        }

        /**
         * Written by the compact view listener; setShowGraph also writes this flag on every graph
         * click.
         */
        void setCompactView(final boolean compactView) {
            mCompactView.updateValue(compactView);
        }

        boolean isQualityScoreGraphEnabled() {
            return mShowQualityScore.getValue();
        }

        void setShowQualityScore(final boolean showQualityScore) {
            mShowQualityScore.updateValue(showQualityScore);
        }

        private void setShowInternalState(boolean isChecked) {
            mShowInternalState.updateValue(isChecked);
        }

        private boolean isInternalStateEnabled() {
            return mShowInternalState.getValue();
        }

        /**
         * Read only by loadDebugOptions, which then shows the internal state directly, without
         * touching the checkbox.
         */
        private boolean isInternalStateEnabledByOverride() {
            return mShowInternalStateByOverride.getValue();
        }
    }
}
