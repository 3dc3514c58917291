package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds log text by replacing each "{}" in the pattern with the next argument, in order. For
 * example, "a {} b {}" with 1 and 2 gives "a 1 b 2". Placeholders left without an argument stay as
 * "{}". Extra arguments are not printed but are still kept in the returned LogMessage.
 */
final public class MessageFormatter
{
    //  specialized format implementations

    public static final LogMessage format(final String messagePattern, final Object arg)
    {
        // A single Throwable argument is split off as the throwable, so format("err {}", ex)
        // leaves the text "err {}" unchanged.
        return MessageFormatter.arrayFormat(messagePattern, new Object[]{arg});
    }

    public static final LogMessage format(final String messagePattern, final Object arg1, final Object arg2)
    {
        return MessageFormatter.arrayFormat(messagePattern, new Object[]{arg1, arg2});
    }

    /**
     *
     * @return If the last argument is a Throwable then return it. Otherwise, return null.
     */
    static public Throwable getThrowableCandidate(final Object[] argArray)
    {

        // A null or empty array has no candidate.
        if (argArray == null || argArray.length == 0)
        {
            return null;
        }

        final Object lastEntry = argArray[argArray.length - 1];
        if (lastEntry instanceof Throwable)
        {
            return (Throwable)lastEntry;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns a new array without the last element. A one-element array gives an empty array.
     */
    static public Object[] trimmedArgs(Object[] argArray)
    {
        // arrayFormat calls this only after finding a Throwable as the last entry, so the array
        // then has at least one element.
        if (argArray == null || argArray.length == 0)
        {
            throw new IllegalStateException("non-sensical empty or null argument array");
        }
        final int trimmedLen = argArray.length - 1;
        final Object[] trimmed = new Object[trimmedLen];
        if (trimmedLen > 0)
        {
            System.arraycopy(argArray, 0, trimmed, 0, trimmedLen);
        }
        return trimmed;
    }

    /**
     * Formats the pattern with the given arguments. A trailing Throwable
     * argument is split off and passed on as the throwable.
     */
    public static final LogMessage arrayFormat(final String messagePattern, final Object[] argArray)
    {
        // Only the last entry is checked. A Throwable in any other position is formatted like an
        // ordinary argument.
        final Throwable throwableCandidate = MessageFormatter.getThrowableCandidate(argArray);
        final Object[] args;
        if (throwableCandidate != null)
        {
            args = MessageFormatter.trimmedArgs(argArray);
        } else
        {
            args = argArray;
        }
        return arrayFormatWithThrowable(messagePattern, args, throwableCandidate);
    }


    final static char DELIM_START = '{';
    final static char DELIM_STOP = '}';
    final static String DELIM_STR = "{}";
    private final static char ESCAPE_CHAR = '\\';

    final public static LogMessage arrayFormatWithThrowable(final String messagePattern, final Object[] args, final Throwable throwable) {
        // A null pattern yields a message with null text. The args and throwable are still
        // carried.
        if (messagePattern == null)
        {
            return new LogMessage(null, args, throwable);
        }

        // With null args the pattern is returned as is, with any "{}" left in place.
        if (args == null) {
            return new LogMessage(messagePattern);
        }

        int i = 0;
        int j;
        // The extra 50 chars of capacity leave room for argument text before the builder has to
        // grow.
        final StringBuilder sbuf = new StringBuilder(messagePattern.length() + 50);
        for (int L = 0; L < args.length; L++)
        {
            // The search resumes at i, so text already copied, including an escaped "{", is not
            // matched again.
            j = messagePattern.indexOf(DELIM_STR, i);

            if (j == -1)
            {
                // no more variables
                if (i == 0)
                { // this is a simple string
                    // When the pattern has no placeholder at all, the pattern string itself is
                    // used and nothing is copied.
                    return new LogMessage(messagePattern, args, throwable);
                } else
                { // add the tail string which contains no variables and return the result.
                    sbuf.append(messagePattern, i, messagePattern.length());
                    return new LogMessage(sbuf.toString(), args, throwable);
                }
            } else
            {
                // One backslash before "{}" makes it literal. For example, "x \{}" with 7 gives "x
                // {}": the backslash is dropped and 7 stays for the next placeholder.
                if (isEscaped(messagePattern, j))
                {
                    if (!isDoubleEscaped(messagePattern, j))
                    {
                        L--; // the placeholder was escaped, so this argument is not consumed
                        sbuf.append(messagePattern, i, j - 1);
                        sbuf.append(DELIM_START);
                        // i moves only past the "{", so the "}" is copied as plain text with the
                        // next segment.
                        i = j + 1;
                    } else
                    {
                        // The escape character preceding the delimiter start is
                        // itself escaped: "abc x:\\{}"
                        // we have to consume one backward slash
                        sbuf.append(messagePattern, i, j - 1);
                        // With two backslashes, "x \\{}" with 7 gives "x \7". One backslash is
                        // kept and the argument is used.
                        recursiveAppend(sbuf, args[L], new HashMap<Object[], Object>());
                        i = j + 2;
                    }
                } else
                {
                    // normal case
                    sbuf.append(messagePattern, i, j);
                    // A fresh map is created per argument, so array cycle detection never spans
                    // two arguments.
                    recursiveAppend(sbuf, args[L], new HashMap<Object[], Object>());
                    i = j + 2;
                }
            }
        }
        // append the characters following the last {} pair.
        sbuf.append(messagePattern, i, messagePattern.length());
        return new LogMessage(sbuf.toString(), args, throwable);
    }


    /**
     * Append the result of {@link Object#toString()} to the given
     * StringBuilder.
     * <p/>
     * If anything goes wrong, the failure is reported and a fixed
     * placeholder text is appended instead.
     *
     * @param sbuf the StringBuilder to write into
     * @param o    the object to be appended
     */
    private static void safeObjectAppend(final StringBuilder sbuf, final Object o)
    {
        try
        {
            // o is never null here, because recursiveAppend handles null before calling this
            // method.
            final String oAsString = o.toString();
            sbuf.append(oAsString);
        } catch (final Throwable t)
        {
            // Any Throwable thrown from toString is caught, including Errors, so one failing
            // argument cannot abort the whole format.
            ErrorReporter.report("SLF4J: Failed toString() invocation on an object of type [" + o.getClass().getName() + "]", t);
            sbuf.append("[FAILED toString()]");
        }

    }

    private static void recursiveAppend(final StringBuilder sbuf, final Object o, final Map<Object[], Object> seenMap)
    {
        if (o == null)
        {
            sbuf.append("null");
            return;
        }
        // Non-array objects use their own toString. Arrays are printed element by element, so
        // int[]{1, 2} prints as "[1, 2]".
        if (!o.getClass().isArray())
        {
            safeObjectAppend(sbuf, o);
        } else
        {
            // check for primitive array types because they
            // unfortunately cannot be cast to Object[]
            if (o instanceof boolean[])
            {
                appendArray(sbuf, (boolean[]) o);
            } else if (o instanceof byte[])
            {
                appendArray(sbuf, (byte[]) o);
            } else if (o instanceof char[])
            {
                appendArray(sbuf, (char[]) o);
            } else if (o instanceof short[])
            {
                appendArray(sbuf, (short[]) o);
            } else if (o instanceof int[])
            {
                appendArray(sbuf, (int[]) o);
            } else if (o instanceof long[])
            {
                appendArray(sbuf, (long[]) o);
            } else if (o instanceof float[])
            {
                appendArray(sbuf, (float[]) o);
            } else if (o instanceof double[])
            {
                appendArray(sbuf, (double[]) o);
            } else
            {
                appendObjectArray(sbuf, (Object[]) o, seenMap);
            }
        }
    }




    private static void appendArray(final StringBuilder sbuf, final byte[] a)
    {
        // An empty array prints "[]". The separator goes only between elements, never after the
        // last one.
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final char[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            // Characters are appended as characters, so {'a', 'b'} prints "[a, b]".
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final double[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final float[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final int[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final long[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendObjectArray(final StringBuilder sbuf, final Object[] a, final Map<Object[], Object> seenMap)
    {
        sbuf.append('[');
        // Arrays do not override equals or hashCode, so this is an identity check. An array that
        // contains itself prints "[...]" at the repeat point instead of recursing forever.
        if (!seenMap.containsKey(a))
        {
            seenMap.put(a, null);
            final int len = a.length;
            for (int i = 0; i < len; i++)
            {
                recursiveAppend(sbuf, a[i], seenMap);
                if (i != len - 1)
                    sbuf.append(", ");
            }
            // allow repeats in siblings
            seenMap.remove(a);
        } else
        {
            sbuf.append("...");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final short[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    private static void appendArray(final StringBuilder sbuf, final boolean[] a)
    {
        sbuf.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++)
        {
            sbuf.append(a[i]);
            if (i != len - 1)
                sbuf.append(", ");
        }
        sbuf.append(']');
    }

    /**
     * Checks if the char at position j within message pattern is double escaped. 
     * If so, returns true, otherwise returns false. 
     * 
     * <p> 
     * For example, a case of double escaping is 
     *   "abc x:\\{}", i.e. the sequence \\ within a format message.
     * </p>
     * 
     * @return true if the character at messagePattern.charAt(j) is double escaped
     */
    static final boolean isDoubleEscaped(final String messagePattern, final int j) {
        // This is meaningful only when isEscaped is already true for j.
        if (j >= 2 && messagePattern.charAt(j-2) == ESCAPE_CHAR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the char at position j within message pattern is escaped. If so,
     * returns true, otherwise returns false.
     */
    static final boolean isEscaped(final String messagePattern, final int j) {
        // This guard keeps charAt(j - 1) from reading before the start of the pattern.
        if (j == 0) {
            return false;
        }
        
        if (messagePattern.charAt(j-1) == ESCAPE_CHAR) {
            return true;
        } else {
            return false;
        }
    }
}
