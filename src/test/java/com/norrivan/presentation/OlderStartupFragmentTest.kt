/*
 * Hosts the older startup fragment, plus minimal subclasses of the older startup and settings
 * bases, each in a fresh Robolectric AppCompatActivity after the app has started against a
 * BackendServer and its session exists. Both startup screens must render the same marketing line.
 * The settings base must render a Legal row.
 */
package com.norrivan.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.settings.BaseSettingsFragment
import com.norrivan.presentation.startup.BaseStartupFragment
import com.norrivan.presentation.startup.StartupFragment
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/** The older bases as a subclass of them shows them (nothing in the app extends them). */
class StartupOfBase : BaseStartupFragment() {
    /**
     * The base's members get empty bodies here, so the hosted screen shows only what the base
     * draws itself; none of these hooks' effects is checked.
     */
    override fun showToggleSoundButton() {}
    override fun hideToggleSoundButton() {}
    override fun showMarketingCopy() {}
}
/**
 * A subclass with no body, so what is hosted is the base's own behaviour.
 */
class SettingsOfBase : BaseSettingsFragment()

/**
 * The older startup fragment, and the older startup and settings bases, each in an activity of the app
 * (no graph or layout names them): the startup screens show the stand-in's marketing copy, the settings base its rows for the anonymous session.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlderStartupFragmentTest {

    /**
     * Stops Koin so the next test's start builds a fresh graph.
     */
    @After
    fun endProcess() = stopKoin()

    /**
     * Builds and resumes a new activity for each call and commits the fragment at once. It returns
     * the activity, so waitForText can read its window.
     */
    private fun host(fragment: Fragment) = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun olderStartupAndSettingsFragmentsShowTheirContent() {
        // Stopped in the finally block whatever the outcome.
        val backend = BackendServer.start()
        try {
            startApp(backend)
            // The session must exist before the fragments load their content from the backend.
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            // Each fragment gets its own host, and both must show the same line.
            for (startup in listOf(StartupFragment(), StartupOfBase())) {
                // Printed with the fragment's class name so the two outputs can be told apart.
                val lines = waitForText(host(startup), "Thousands of films and series. Stream anywhere.")
                println("${startup.javaClass.simpleName}:\n" + lines.joinToString("\n"))
            }
            // The settings base must reach its Legal row for the session in place.
            println("SettingsOfBase:\n" + waitForText(host(SettingsOfBase()), "Legal").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }
}
