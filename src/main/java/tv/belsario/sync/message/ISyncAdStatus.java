/*
 * Gives each ad field a getter and setter. Time values are long and the quartile is an int, with
 * units and ranges left to the implementation.
 */
package tv.belsario.sync.message;

/**
 * The ad status part of a Sync video status message.
 */
public interface ISyncAdStatus {

    boolean hasAd();

    void setHasAd(boolean ad);

    String getAdID();

    void setAdID(String adID);

    String getAdStatus();

    void setAdStatus(String adStatus);

    long getAdDuration();

    void setAdDuration(long adDuration);

    long getAdPosition();

    void setAdPosition(long adPosition);

    int getAdQuartile();

    void setAdQuartile(int adQuartile);
}
