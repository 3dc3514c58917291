package com.amazon.avod.media.framework.error;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Utility class used to create a Map of error codes to ErrorEnums.
 * This will streamline the process of extracting ErrorEnums from their integer error codes
 */
public class ErrorEnumUtils {

    /**
     * Interface defining the constraints for error enums
     */
    public interface ErrorEnum {
        /**
         * Returns the integer errorcode associated with each error enum
         * @return error code integer
         */
        int getErrorCode();

        /**
         * Returns the description for this error code.
         * @return description for the error
         */
        String getDescription();
    }

    /**
     *  Produces a map of error codes to error enums given an array of enums.
     *  @param errorEnums An array of error enums.
     *  @return A map of Integer error codes to error enums.
     */
    public static <E extends Enum<E> & ErrorEnum> 
    Map<Integer, E> createErrorMap(@Nonnull final E[] errorEnums) {
        Preconditions.checkNotNull(errorEnums);
        // If two constants share a code, put overwrites the earlier one. Only the last constant in
        // the array with that code is reachable.
        final Map<Integer, E> errorCodesToEnums = new HashMap<Integer, E>();
        for (final E errorCode: errorEnums) {
            errorCodesToEnums.put(errorCode.getErrorCode(), errorCode);
        }
        return errorCodesToEnums;
    }

    /**
     * Given an integer and a map of error code integers to error enums, return the error enum associated with the error
     * if none is found, returns null.
     * @param errorCode Integer associated with the error.
     * @return The error enum corresponding to the errorcode. If no ErrorEnum is found, null is returned.
     */
    public static <E extends Enum<E> & ErrorEnum> 
    E fromErrorCode(final int errorCode, @Nonnull final Map<Integer, E> errorCodesToEnums) {
        Preconditions.checkNotNull(errorCodesToEnums);

        // Map values are enum constants and so never null. An absent key is the only case that
        // yields null.
        if (errorCodesToEnums.containsKey(errorCode)) {
            return errorCodesToEnums.get(errorCode);
        }
        PlayerDLog.devf("Error code %d is not a known error code", errorCode);
        // Unknown codes are logged and return null, so callers must handle null.
        return null;
    }

    /*
     *  Given an ErrorEnum, and a given error code, look up the ErrorEnum and get its description
     */
    public static <E extends Enum<E> & ErrorEnum> 
    String mapErrorCodeToDescription(final int errorCode, @Nonnull final Map<Integer, E> errorCodesToEnums) {
        Preconditions.checkNotNull(errorCodesToEnums);

        // Checking first keeps fromErrorCode from logging and keeps toString from receiving null.
        if (containsErrorCode(errorCode, errorCodesToEnums)) {
            final E errorEnum = fromErrorCode(errorCode, errorCodesToEnums);
            return toString(errorEnum);
        } else {
            // 255 gives "Unsupported error: 0xff". Negative codes print as two's complement, so -1
            // gives 0xffffffff.
            final String hexErrorCode = String.format(Locale.US, "Unsupported error: 0x%x", errorCode);
            return hexErrorCode;
        }
    }

    /**
     * This convenience method indicates whether or not the underlying errorCodesToEnums map contains
     * the given errorCode.
     * @param errorCode The errorCode to check for.
     * @return If the errorCodesToEnums map contains an key for the given errorCode.
     */
    public static <E extends Enum<E> & ErrorEnum> 
    boolean containsErrorCode(final int errorCode, @Nonnull final Map<Integer, E> errorCodesToEnums) {
        Preconditions.checkNotNull(errorCodesToEnums);

        return errorCodesToEnums.containsKey(errorCode);
    }

    /**
     * Utility method for obtaining a standard description of the given ErrorEnum
     * @param errorEnum ErrorEnum to obtain description for
     * @return description string
     */
    public static <E extends Enum<E> & ErrorEnum> 
    String toString(@Nonnull final E errorEnum) {
        Preconditions.checkNotNull(errorEnum);
        // For example "Error 0x1f: NAME: description", using the constant name and its
        // description.
        return String.format(Locale.US, "Error 0x%x: %s: %s", errorEnum.getErrorCode(), errorEnum.name(),
                errorEnum.getDescription());
    }
}
