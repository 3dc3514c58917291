/*
 * A single yes/no check per video; videoParams arrives as a plain Object.
 */
package tv.belsario.api;

/**
 * Optional app adapter deciding whether the user may play a video on a screen device.
 */
public interface IAuthorizationAdapter {

    boolean isUserAuthorizedToPlay(Object videoParams);
}
