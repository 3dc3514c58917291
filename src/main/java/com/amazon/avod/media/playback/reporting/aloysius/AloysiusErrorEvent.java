/*
 * Describes a playback error as a media event whose fields are fixed once built. Callers fill a
 * Builder, whose setters truncate the two messages to fixed maximum lengths. Build then wraps the
 * type in a Context that derives its Source from the Type. It also wraps the messages and optional
 * stack trace in Details, with the stack frames turned into strings. The type and generic message
 * must be set before build, while specific message, stack trace and consumption id may stay null.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.model.MediaEvent;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores media error event details to be published by Aloysius.
 */
public class AloysiusErrorEvent implements MediaEvent {

    /**
     * Maximum lengths after truncation, including the three-character ellipsis.
     */
    public static final int GENERIC_MESSAGE_LENGTH = 50;
    public static final int SPECIFIC_MESSAGE_LENGTH = 500;
	
	private final Context mContext;
	private final Details mDetails;
	private final boolean mFatal;
	@Nullable
	private final String mConsumptionId;
	
    private AloysiusErrorEvent(@Nonnull Builder builder) {
    	// An unset type reaches Context as null and fails there with a NullPointerException when
    	// its source is read.
    	mContext = new Context(Preconditions.checkNotNull(builder, "builder").mType);
    	mFatal = builder.mFatal;
    	// An unset generic message makes Message reject the null and throw; the specific message
    	// and stack trace may be null.
    	mDetails = new Details(new Details.Message(builder.mGenericMessage, builder.mSpecificMessage), builder.mStackTrace);
    	mConsumptionId = builder.mConsumptionId;
    }
	
    @Nonnull
	public Context getContext() {
		return mContext;
	}
	
	@Nonnull
	public Details getDetails() {
		return mDetails;
	}

	public boolean isFatal() {
		return mFatal;
	}

	@Nullable
	public String getConsumptionId() {
		return mConsumptionId;
	}
	
	@Override
	public MediaEventType getMediaEventType() {
		return MediaEventType.Error;
	}
	
	// Truncates text longer than checkedLength, ending it with "..."
	private static String getCheckedFieldText(@Nonnull String text, int checkedLength) {
		Preconditions.checkNotNull(text, "text");
	    if (text.length() > checkedLength) {
	        return text.substring(0, checkedLength - 3) + "...";
	    }
	    return text;
	}

	/**
	 * Each setter returns this for chaining and overwrites any earlier value; build reads the
	 * current fields, so one builder can produce several events.
	 */
	protected static class Builder {
		
		private Type mType;
		private boolean mFatal;
		private String mGenericMessage;
		private String mSpecificMessage;
		private StackTraceElement[] mStackTrace;
    	private String mConsumptionId;
    	
    	public Builder type(@Nonnull Type type) {
    		mType = Preconditions.checkNotNull(type, "error type");
    		return this;
    	}
    	
    	public Builder fatal(boolean fatal) {
    		mFatal = fatal;
    		return this;
    	}
    	
    	public Builder genericMessage(@Nonnull String genericMessage) {
    		mGenericMessage = getCheckedFieldText(Preconditions.checkNotNull(genericMessage, "genericMessage"), GENERIC_MESSAGE_LENGTH);
    		return this;
    	}
    	
    	public Builder specificMessage(@Nonnull String specificMessage) {
    		mSpecificMessage = getCheckedFieldText(Preconditions.checkNotNull(specificMessage, "specificMessage"), SPECIFIC_MESSAGE_LENGTH);
    		return this;
    	}
    	
    	public Builder stackTrace(@Nonnull StackTraceElement[] stackTrace) {
    		mStackTrace = Preconditions.checkNotNull(stackTrace, "stackTrace");
    		return this;
    	}
    	
		/**
		 * Unlike the other setters this one accepts null and is visible only within the package.
		 */
		Builder consumptionId(@Nullable String consumptionId) {
			mConsumptionId = consumptionId;
			return this;
		}
		
    	public MediaEvent build() {
    		return new AloysiusErrorEvent(this);
    	}
    	
	}
	
	/**
	 * Source is taken from the type, so the two always agree.
	 */
	static class Context {
		
		private final Source mSource;
		private final Type mType;
		
		private Context(Type type) {
			mSource = type.getSource();
			mType = type;
		}
		
		@Nonnull
		public Source getSource() {
			return mSource;
		}
		
		@Nonnull
		public Type getType() {
			return mType;
		}
		
	}
	
	/**
	 * Each error type is bound to exactly one source; no type maps to Application.
	 */
	static enum Type {

		LowMemory(Source.Device),
		DiskIO(Source.Device),
		Unreachable(Source.Service),
		Error(Source.Service),
		ManifestParse(Source.Player),
		FragmentParse(Source.Player),
		FragmentRender(Source.Player),
		DRM(Source.Player),
		Unknown(Source.Player);

	    private Source mSource;
		
	    Type(Source source) {
	    	mSource = source;
	    }
	    
		public Source getSource() {
			return mSource;
		}

	}

	static class Details {

		private final Message mMessage;
		private final List<String> mStackTrace;

		private Details(@Nonnull Message message, @Nullable StackTraceElement[] stackTrace) {
			mMessage = Preconditions.checkNotNull(message, "message");
			mStackTrace = toStringList(stackTrace);
		}

		/**
		 * A null trace stays null instead of becoming an empty list; otherwise each frame becomes
		 * its toString text in an immutable copy.
		 */
		private List<String> toStringList(StackTraceElement[] stackTrace) {
			if (stackTrace == null) {
				return null;
			}
			List<String> list = Lists.newArrayList();
			for(StackTraceElement element : stackTrace) {
				list.add(element.toString());
			}
			return ImmutableList.copyOf(list);
		}
		
		@Nonnull
		public Message getMessage() {
			return mMessage;
		}

		@Nullable
		public List<String> getStackTrace() {
			return mStackTrace;
		}
		
		static class Message {

			private final String mGeneric;
			private final String mSpecific;

			private Message(@Nonnull String generic, @Nullable String specific) {
				mGeneric = Preconditions.checkNotNull(generic);
				mSpecific = specific;
			}

			@Nonnull
			public String getGeneric() {
				return mGeneric;
			}

			@Nullable
			public String getSpecific() {
				return mSpecific;
			}
			
		}
		
	}
	
	static enum Source {
		
		Device,
		Application,
		Service,
		Player

	}

	
}
