package com.amazon.video.sdk.avod.playbackclient.trickplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class for loading trick play images at a given timecode in the background.
 */
public class TrickplayImageLoader {

    /**
     * The metadata used to load the images
     */
    @Nullable
    private TrickplayIndex mTrickplayIndex;

    /**
     * A listener to images loading
     */
    @Nullable
    private ImageLoaderListener mTrickplayImageLoaderListener;

    /**
     * The task responsible for loading the image
     */
    @Nullable
    private ImageLoaderTask mImageLoaderTask;

    @Nonnull
    private final Context mContext;

    /**
     * Public constructor for the loader
     *
     * @param trickplayData The Trick play data that will be used to fetch the images
     * @param trickplayImageLoaderListener A listener to the loading events
     * @param context The context whose resources are used to create the drawable
     */
    public TrickplayImageLoader(@Nonnull final TrickplayIndex trickplayData, final ImageLoaderListener trickplayImageLoaderListener, @Nonnull final Context context) {
        mTrickplayIndex = Preconditions.checkNotNull(trickplayData, "Must register a valid TrickplayIndex.");
        mTrickplayImageLoaderListener = trickplayImageLoaderListener;
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Loads the image on a background thread
     *
     * @param loadPositionMillis The position of the image we want to load
     */
    public void loadImageAsync(final long loadPositionMillis) {
        // Every call starts a new task and overwrites this reference. Earlier tasks are not
        // cancelled here and may still deliver their image, and destroy can cancel only the latest
        // one.
        mImageLoaderTask = new ImageLoaderTask();
        //noinspection unchecked
        mImageLoaderTask.execute(loadPositionMillis);
    }

    /**
     * Cancels the latest task and drops the listener and index. A task that still completes then
     * delivers nothing, because onPostExecute checks for a listener.
     */
    public void destroy() {
        if (mImageLoaderTask != null) {
            mImageLoaderTask.cancel(true);
            mImageLoaderTask = null;
        }
        mTrickplayImageLoaderListener = null;
        mTrickplayIndex = null;
    }

    /**
     * Background task that will load the image in a worker thread.
     */
    private class ImageLoaderTask extends ATVAndroidAsyncTask<Long, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Long... loadPositionMillis) {
            // Only the first argument is read. A missing bitmap for the timecode ends the task
            // with a null result.
            TrickplayIndex trickplayIndex = mTrickplayIndex;
            if (trickplayIndex == null) {
                return null;
            }
            Bitmap image = trickplayIndex.getBitmapForTimecode(loadPositionMillis[0]);
            if (image == null) {
                return null;
            }
            return new BitmapDrawable(mContext.getResources(), image);
        }

        @Override
        public void onPostExecute(Drawable value) {
            // A null result and a listener cleared by destroy both suppress the callback, so
            // onImageAvailable never receives null.
            if (mTrickplayImageLoaderListener != null && value != null) {
                mTrickplayImageLoaderListener.onImageAvailable(value);
            }
        }
    }

    public interface ImageLoaderListener {

        /**
         * Called after the image has been loaded.
         *
         * @param image The loaded image.
         */
        void onImageAvailable(@Nonnull Drawable image);
    }
}
