/*
 * PageAction wraps one non-null reportable string that is sent as a clickstream parameter, and it
 * defines shared constants for common user actions. The string is the whole state. It is what gets
 * written to and read from a Parcel, and it is the only input to hashCode and equals. Because
 * unparceling builds a new instance rather than returning a shared constant, callers should
 * compare actions with equals, not ==.
 */
package com.amazon.avod.clickstream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class PageAction implements ClickstreamParam, Parcelable {
    public static final PageAction AUTOPLAY = new PageAction("AutoPlay");
    public static final PageAction CLICK = new PageAction("Click");
    public static final PageAction PLAY_STREAM = new PageAction("PlayStream");
    public static final PageAction PLAY_TRAILER = new PageAction("PlayTrailer");
    public static final PageAction PLAY_DOWNLOADED = new PageAction("PlayDownload");

    public static final PageAction PLAY_DRAPER = new PageAction("PlayDraper");

    public static final PageAction APP_LOAD = new PageAction("AppLoad");

    public static final PageAction SUBSCRIBE = new PageAction("Subscribe");
    public static final PageAction RENT = new PageAction("Rent");
    public static final PageAction PURCHASE = new PageAction("Purchase");
    public static final PageAction ADD_TO_WATCH_LIST = new PageAction("AddToWatchlist");
    public static final PageAction REMOVE_FROM_WATCH_LIST = new PageAction("RemoveFromWatchlist");
    public static final PageAction DOWNLOAD = new PageAction("Download");
    public static final PageAction FAVORITE = new PageAction("Favorite");
    public static final PageAction UNFAVORITE = new PageAction("Unfavorite");
    public static final PageAction FAVORITE_TAB_CHANGE = new PageAction("FavoriteTabChange");
    public static final PageAction FAVORITE_ADD_MORE = new PageAction("FavoriteAddMore");

    public static final PageAction SIGN_IN = new PageAction("SignIn");
    public static final PageAction SIGN_OUT = new PageAction("SignOut");
    public static final PageAction PAGE_NAVIGATE = new PageAction("PageNavigate");

    public static final PageAction CAROUSEL_SCROLL = new PageAction("CarouselScroll");

    public static final PageAction BACK = new PageAction("Back");

    /**
     * User experience going to/through the second screen.
     */
    public static final PageAction SECOND_SCREEN = new PageAction("SecondScreen");

    public static final PageAction OPEN_ITEM_MENU = new PageAction("OpenItemMenu");

    public static final PageAction SEARCH = new PageAction("Search");

    public static final PageAction MODAL_RENDERED = new PageAction("ModalRendered");

    public static final PageAction RECORD = new PageAction("Record");
    public static final PageAction CANCEL_RECORD = new PageAction("CancelRec");

    public static final PageAction BLANK = new PageAction("");

    @Nonnull
    private final String mReportableString;

    public PageAction(@Nonnull final String reportableString) {
        // The null check also runs when unparceling, so a null string read from a Parcel throws
        // NullPointerException instead of creating an action with no value.
        mReportableString = Preconditions.checkNotNull(reportableString);
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }

    public static final Creator<PageAction> CREATOR = new Creator<PageAction>() {
        @Override
        public PageAction createFromParcel(final Parcel in) {
            // This reads the single string written by writeToParcel. For example, a parceled CLICK
            // comes back as a new object that equals CLICK but is not the same reference.
            return new PageAction(in.readString());
        }

        @Override
        public PageAction[] newArray(final int size) {
            return new PageAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This must stay in step with createFromParcel: one string is written here and one string
        // is read back there, in the same order.
        dest.writeString(mReportableString);
    }

    @Override
    public int hashCode() {
        // The hash is computed from the same single field that equals compares, so equal actions
        // always have equal hash codes.
        return Objects.hashCode(mReportableString);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // An exact class match is required instead of instanceof, so a subclass instance with the
        // same string is never equal to a plain PageAction.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        final PageAction theOther = (PageAction)obj;
        return (getReportableString().equals(theOther.getReportableString()));
    }
}
