/*
 * Fetches streaming info for a video and screen type from the smart play adapter on a background
 * thread, passing success and failure straight back to the command's callback.
 */
package tv.belsario.repackaged;

import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class StreamingInfoCommand extends Command<VideoStreamInfo>
{
	private Object video;
	private ScreenType screenType;

	public StreamingInfoCommand(Object video, ScreenType screenType)
	{
		this.video = video;
		this.screenType = screenType;
	}
	
	
	@Override
	protected void action(final ICommandCallback<VideoStreamInfo> callback)
	{
		
		// The callback runs on whatever thread the adapter answers on, not on the thread that
		// executed the command.
		AsyncManager.runInBackground(
		new Runnable()
		{
			@Override
			public void run() 
			{
				// The adapter is looked up at run time on the background thread rather than when
				// the command is built.
				ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
				adapter.getStreamingInfoFromVideo(video, screenType, new ICommandCallback<VideoStreamInfo>() {
					@Override
					public void onSuccess(VideoStreamInfo streamingInfo)
					{
						callback.onSuccess(streamingInfo);
					}
					
					@Override
					public void onFailure(BelsarioError error)
					{
						callback.onFailure(error);
					}
				});
			}
		}
		);
	}
}
