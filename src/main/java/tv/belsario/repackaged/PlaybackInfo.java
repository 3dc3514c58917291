/*
 * Mutable holder for one playback snapshot whose fields start at placeholder values (-1,
 * "UNKNOWN", empty strings) until they are assigned.
 */
package tv.belsario.repackaged;

public class PlaybackInfo {
	public String guid = "UNKNOWN";
	public PlaybackState status = PlaybackState.UNKNOWN;
	public int duration = -1;
	public int position = -1;
	public int quality = -1;
	public String companionImageUrl = "";
	public String label = "";

	@Override
	public String toString() {
		// label is not included in this text.
		return "[GUID=" + guid + " status=" + status.toString() + " du=" + duration + " po=" + position + " qu=" + quality + " companionImageURL = "
				+ companionImageUrl + "]";
	}
}
