package com.amazon.avod.qahooks;

import android.content.Intent;

/**
 * Defines a single QA-specific test feature within QA hooks.  Features must have a 1:1 mapping
 * between test hooks receiving the feature and features that can be injected. A specific hook, however,
 * may support multiple features. The results of hook-specific operations performed by a feature
 * should also be available by querying the QA test hooks class for that specific feature they
 * implement.
 */
public interface QATestFeature {
    /**
     * Activates the logic required by the test feature to perform a specific test.
     * This should not activate any unintended or non-pristine logic if the feature is not used.
     * Depending on the hook point, additional context and values may be injected. Context
     * should be defined for each hook in the QAAutomationTestHooks class documentation.
     *
     * @param intent an intent providing information about the test to run. Cannot be null
     */
    void handleIntent(final Intent intent);
}
