/*
 * Checks, under Robolectric, that the More Like This fragment copies the shared details view
 * model's title into the toolbar's title view. A proxy-based fake answers every collaborator call
 * with empty holders, so the view model can be built without real dependencies. Koin hands the
 * fragment the same lazily built instance the test holds. The test then sets the title, drains the
 * main looper and reads the TextView. Koin is started inside the test and stopped after it.
 */
package com.norrivan.presentation.details.movie

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norrivan.domain.model.MovieDetails
import com.norrivan.presentation.R
import com.norrivan.presentation.core.RxSchedulerProvider
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The movie's More Like This tab puts the movie's title into the details screen's toolbar. */
@RunWith(RobolectricTestRunner::class)
class MovieMoreLikeThisFragmentTest {

    /** A collaborator that answers empty holders (and no value otherwise): the tab only observes them. */
    private fun fake(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when (method.returnType) {
            // Matching is on the exact declared return type, so SingleLiveEvent, LiveData and
            // ObservableField each get their own empty holder.
            SingleLiveEvent::class.java -> SingleLiveEvent<Any>()
            LiveData::class.java -> MutableLiveData<Any>()
            ObservableField::class.java -> ObservableField<Any>()
            // Primitive returns need a real value: a proxy handler that returns null for a
            // primitive return type makes the call throw NullPointerException.
            java.lang.Boolean.TYPE -> false
            java.lang.Integer.TYPE -> 0
            else -> if (method.returnType.isInterface) fake(method.returnType) else null
        }
    }

    /**
     * T is inferred from the constructor parameter at each call, so each bare fake() below proxies
     * that parameter's type; a T that is not an interface makes newProxyInstance throw
     * IllegalArgumentException.
     */
    private inline fun <reified T> fake(): T = fake(T::class.java) as T

    /**
     * Lazy, so the one instance registered with Koin below is the same object the test writes the
     * title to.
     */
    private val viewModel by lazy {
        object : BaseMovieDetailsViewModel(RuntimeEnvironment.getApplication().resources, fake(), fake(), RxSchedulerProvider(), fake()) {
            /**
             * never() emits nothing, so the title comes only from the test's own assignment.
             */
            override fun getMovieDetails(): Observable<MovieDetails> = Observable.never()
            override fun sendScreenEvent() = Unit
        }
    }

    /**
     * startKoin fails while a context is already running, so each test's context has to be stopped
     * here.
     */
    @After
    fun end() = stopKoin()

    @Test
    fun theMoviesTitleShowsInTheDetailsToolbar() {
        // The definition returns the field itself, so every lookup gets this one view model.
        startKoin { modules(module { viewModel<BaseMovieDetailsViewModel> { viewModel } }) }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java,
            Intent().putExtra("id", "101").putExtra("type", DetailsType.MOVIE)).setup().get()
        // The details screen's toolbar, which holds the title.
        host.setContentView(R.layout.media_toolbar_content)
        // commitNow runs the transaction synchronously, so the fragment is through its start-up
        // before the title changes.
        host.supportFragmentManager.beginTransaction().add(MovieMoreLikeThisFragment(), null).commitNow()

        viewModel.movieTitle.value = "Red Line Express"
        // Runs work posted to the main looper, so an update delivered through it lands before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
        // The `!!` turns a layout without media_title into a NullPointerException instead of a
        // null comparison.
        assertEquals("Red Line Express", host.findViewById<TextView>(R.id.media_title)!!.text.toString())
    }
}
