/*
 * Shows a paged list of items for one collection, whose id and title come from the launch
 * arguments, and opens the matching screen when an item is tapped. onCreate binds the layout and
 * gives it the view model, then sets up the list, the toolbar and a coroutine. That coroutine
 * pushes each paging snapshot from the view model into the adapter while the activity is resumed.
 * A tap is routed by item type: series, movie and episode open details screens, video starts the
 * trailer player, and a nested collection opens another instance of this activity.
 */
package com.norrivan.presentation.collection

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.loading.CollectionLoadStateAdapter
import com.norrivan.presentation.core.loading.withLoadStateRefreshAndFooter
import com.norrivan.presentation.databinding.ActivityCollectionBinding
import com.norrivan.presentation.details.movie.MovieDetailsActivity
import com.norrivan.presentation.details.series.SeriesDetailsActivity
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.player.toPlayContent
import com.norrivan.presentation.support.LayoutUtils
import com.norrivan.presentationcommon.DetailsType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CollectionActivity : SecuredScreenActivity() {
    companion object {
        /**
         * Extra key for the collection id when this activity starts a new instance of itself for a
         * nested collection.
         */
        const val ID = "id"
    }

    private val args: CollectionActivityArgs by navArgs()
    /**
     * The view model gets the collection id from the launch arguments, so each activity instance
     * loads one collection.
     */
    internal val viewModel: CollectionContract.ViewModel by viewModel<CollectionViewModel> {
        parametersOf(args.id)
    }
    internal val collectionAdapter: CollectionAdapter by inject()

    private lateinit var binding: ActivityCollectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned first, because every setup call below reads it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_collection)
        LayoutUtils.resetOrientation(this)
        binding.viewModel = viewModel
        // Lets observable values bound in the layout update along with this activity's lifecycle.
        binding.lifecycleOwner = this
        setupRecycleView()
        setupToolbar()
        startCollectingStates()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow finishes with any shared-element transition and consumes the
            // event, while other items fall through to the superclass.
            android.R.id.home -> supportFinishAfterTransition()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupRecycleView() {
        binding.collection.apply {
            // The item adapter is wrapped with two loading-state adapters: a full skeleton layout
            // while refreshing and a single skeleton item as the paging footer.
            adapter = collectionAdapter.withLoadStateRefreshAndFooter(
                CollectionLoadStateAdapter(R.layout.collection_skeleton),
                CollectionLoadStateAdapter(R.layout.collection_skeleton_item),
            )
            layoutManager = LinearLayoutManager(context)
        }
        collectionAdapter.setOnItemClickListener(this::onItemClickListener)
    }

    private fun startCollectingStates() {
        lifecycleScope.launch {
            // Collection stops when the activity leaves RESUMED and restarts on return.
            // collectLatest cancels a pending submitData when a newer snapshot arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    viewModel.collectionItems.collectLatest {
                        collectionAdapter.submitData(it)
                    }
                }
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.collection_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The safe call skips setting the title if the layout has no title view.
        findViewById<TextView>(R.id.collection_title)?.text = args.title
    }

    private fun onItemClickListener(item: CollectionItem) {
        // Types not listed here fall through to the else branch and the tap does nothing.
        when (item.type) {
            CollectionItemType.SERIES -> startSeriesDetailsActivity(item.id)
            CollectionItemType.MOVIE -> startMovieDetailsActivity(item.id, DetailsType.MOVIE)
            CollectionItemType.EPISODE -> startMovieDetailsActivity(item.id, DetailsType.EPISODE)
            CollectionItemType.VIDEO -> TrailerPlayerActivityArgs(item.toPlayContent()).launch(this)
            CollectionItemType.COLLECTION -> startCollectionActivity(item.id)
            else -> Unit
        }
    }

    private fun startCollectionActivity(id: String) {
        startActivity(Intent(baseContext, CollectionActivity::class.java).apply {
            putExtra(CollectionActivity.ID, id)
        })
    }

    private fun startMovieDetailsActivity(id: String, type: DetailsType) {
        startActivity(Intent(baseContext, MovieDetailsActivity::class.java).apply {
            putExtra("id", id)
            putExtra("type", type)
        })
    }

    private fun startSeriesDetailsActivity(id: String) {
        startActivity(Intent(baseContext, SeriesDetailsActivity::class.java).apply {
            putExtra("id", id)
            putExtra("season", 0)
        })
    }
}
