/*
 * Records each logging call as a CallRecord instead of printing it, so the calls can be read back
 * later from the shared queue. Every public level method passes through one of four emit helpers,
 * which sort the arguments into an argument array and an optional throwable. All four end in
 * emitRecord, which stamps the time, level, owner, name, marker and calling thread, then appends
 * the record. Every level check returns true, so no call is filtered out before it is queued.
 */
package tv.belsario.repackaged;

import java.util.Queue;

/**
 * A simple implementation of {@link SubstituteLogger} that delegates all its
 * logging calls to a queue. The queue elements are instances of
 * {@link CallRecord}
 */
public class QueuedLogger implements SubstituteLogger {

	final static boolean ENABLED = true;

	/**
	 * The logger this one records for; it is stored as the source of each record.
	 */
	DelegatingLogger owner;
	/**
	 * Read from owner.getName() once, in the constructor, so each record carries the name the
	 * owner had at that moment.
	 */
	String name;
	/**
	 * Shared with the creator of this logger; records are only ever appended through add.
	 */
	Queue<CallRecord> entries;

	/**
	 * Create a new <code>QueuedLogger</code> that records the calls made for the
	 * given owner into the given queue.
	 *
	 * @param owner
	 * @param entries
	 */

	public QueuedLogger(DelegatingLogger owner, Queue<CallRecord> entries) {
		this.owner = owner;
		this.name = owner.getName();
		this.entries = entries;
	}

	/**
	 * Wraps the single argument in a one-element array even when it is a Throwable or null, so an
	 * argument whose static type is Object stays in args and the error stays null.
	 */
	private void emitOne(LogLevel level, Marker marker, String message, Object arg) {
		Object[] args = { arg };
		emitRecord(level, marker, message, args, null);
	}

	/**
	 * A Throwable in the second slot is taken as the error, not as a format argument: warn("a={}",
	 * 5, ex) records args {5} and error ex, while warn("a={} b={}", 5, 6) records args {5, 6} and
	 * no error.
	 */
	private void emitPair(LogLevel level, Marker marker, String message, Object arg1, Object arg2) {
		if (arg2 instanceof Throwable) {
			Object[] args = { arg1 };
			emitRecord(level, marker, message, args, (Throwable) arg2);
		} else {
			Object[] args = { arg1, arg2 };
			emitRecord(level, marker, message, args, null);
		}
	}

	/**
	 * Serves plain messages, which pass a null error, and message-plus-throwable calls; in both
	 * cases the args of the record are null rather than an empty array.
	 */
	private void emitThrowable(LogLevel level, Marker marker, String message, Throwable error) {
		emitRecord(level, marker, message, null, error);
	}

	/**
	 * If MessageFormatter reports a throwable candidate in the array, the record gets the array
	 * from trimmedArgs together with that throwable; otherwise the array is stored as given, with
	 * no error.
	 */
	private void emitArray(LogLevel level, Marker marker, String message, Object[] args) {
		Throwable throwable = MessageFormatter.getThrowableCandidate(args);
		if (throwable != null) {
			emitRecord(level, marker, message, MessageFormatter.trimmedArgs(args), throwable);
		} else {
			emitRecord(level, marker, message, args, null);
		}
	}

	/**
	 * The only place records are built, so a new CallRecord field has to be set here to reach
	 * every level method.
	 */
	private void emitRecord(LogLevel level, Marker marker, String message, Object[] args, Throwable error) {
		CallRecord entry = new CallRecord();
		// The time is taken when the logging call is made, not when the queue is read.
		entry.setTimestamp(System.currentTimeMillis());

		entry.setLevel(level);
		entry.setSource(owner);
		entry.setTag(name);
		entry.setMarker(marker);
		entry.setMessage(message);
		// The name comes from the calling thread, so records made on several threads keep their
		// origin.
		entry.setThreadName(Thread.currentThread().getName());
		entry.setArgs(args);
		entry.setError(error);

		// Queue.add throws IllegalStateException when a capacity-bounded queue is full; whether
		// concurrent callers are safe depends on the queue passed in.
		entries.add(entry);
	}

	@Override
	public void trace(String s) {
		// A message with no arguments goes through emitThrowable with a null error.
		emitThrowable(LogLevel.TRACE, null, s, null);
	}

	@Override
	public void trace(String s, Object o) {
		emitOne(LogLevel.TRACE, null, s, o);
	}

	@Override
	public void trace(String s, Object o, Object o2) {
		emitPair(LogLevel.TRACE, null, s, o, o2);
	}

	@Override
	public void trace(String s, Throwable throwable) {
		// Java chooses this overload over trace(String, Object) whenever the second argument's
		// static type is Throwable.
		emitThrowable(LogLevel.TRACE, null, s, throwable);
	}

	@Override
	public void trace(String s, Object... objects) {
		// Calls with three or more arguments, or with an explicit array, land here.
		emitArray(LogLevel.TRACE, null, s, objects);
	}

	@Override
	public void trace(Marker reference, String message) {
		emitThrowable(LogLevel.TRACE, reference, message, null);
	}

	@Override
	public void trace(Marker reference, String message, Object arg) {
		emitOne(LogLevel.TRACE, reference, message, arg);
	}

	@Override
	public void trace(Marker reference, String message, Object arg1, Object arg2) {
		emitPair(LogLevel.TRACE, reference, message, arg1, arg2);
	}

	@Override
	public void trace(Marker reference, String message, Throwable throwable) {
		emitThrowable(LogLevel.TRACE, reference, message, throwable);
	}

	@Override
	public void trace(Marker reference, String message, Object... objects) {
		emitArray(LogLevel.TRACE, reference, message, objects);
	}

	/**
	 * Every level reports itself enabled, so callers that check first never skip a call.
	 */
	@Override
	public boolean isTraceEnabled() {
		return true;
	}

	@Override
	public boolean isTraceEnabled(Marker reference) {
		return true;
	}

	@Override
	public void debug(String s) {
		emitThrowable(LogLevel.DEBUG, null, s, null);
	}

	@Override
	public void debug(String s, Object o) {
		emitOne(LogLevel.DEBUG, null, s, o);
	}

	@Override
	public void debug(String s, Object o, Object o2) {
		emitPair(LogLevel.DEBUG, null, s, o, o2);
	}

	@Override
	public void debug(String s, Throwable throwable) {
		emitThrowable(LogLevel.DEBUG, null, s, throwable);
	}

	@Override
	public void debug(String s, Object... objects) {
		emitArray(LogLevel.DEBUG, null, s, objects);
	}

	@Override
	public void debug(Marker reference, String message) {
		emitThrowable(LogLevel.DEBUG, reference, message, null);
	}

	@Override
	public void debug(Marker reference, String message, Object arg) {
		emitOne(LogLevel.DEBUG, reference, message, arg);
	}

	@Override
	public void debug(Marker reference, String message, Object arg1, Object arg2) {
		emitPair(LogLevel.DEBUG, reference, message, arg1, arg2);
	}

	@Override
	public void debug(Marker reference, String message, Throwable throwable) {
		emitThrowable(LogLevel.DEBUG, reference, message, throwable);
	}

	@Override
	public void debug(Marker reference, String message, Object... objects) {
		emitArray(LogLevel.DEBUG, reference, message, objects);
	}

	@Override
	public boolean isDebugEnabled() {
		// The Marker form of this check appears further down, next to the error checks, and also
		// returns true.
		return true;
	}

	@Override
	public void info(String s) {
		emitThrowable(LogLevel.INFO, null, s, null);
	}

	@Override
	public void info(String s, Object o) {
		emitOne(LogLevel.INFO, null, s, o);
	}

	@Override
	public void info(String s, Object o, Object o2) {
		emitPair(LogLevel.INFO, null, s, o, o2);
	}

	@Override
	public void info(String s, Throwable throwable) {
		emitThrowable(LogLevel.INFO, null, s, throwable);
	}

	@Override
	public void info(String s, Object... objects) {
		emitArray(LogLevel.INFO, null, s, objects);
	}

	@Override
	public void info(Marker reference, String message) {
		emitThrowable(LogLevel.INFO, reference, message, null);
	}

	@Override
	public void info(Marker reference, String message, Object arg) {
		emitOne(LogLevel.INFO, reference, message, arg);
	}

	@Override
	public void info(Marker reference, String message, Object arg1, Object arg2) {
		emitPair(LogLevel.INFO, reference, message, arg1, arg2);
	}

	@Override
	public void info(Marker reference, String message, Throwable throwable) {
		emitThrowable(LogLevel.INFO, reference, message, throwable);
	}

	@Override
	public void info(Marker reference, String message, Object... objects) {
		emitArray(LogLevel.INFO, reference, message, objects);
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public boolean isInfoEnabled(Marker reference) {
		return true;
	}

	@Override
	public void warn(String s) {
		emitThrowable(LogLevel.WARN, null, s, null);
	}

	@Override
	public void warn(String s, Object o) {
		emitOne(LogLevel.WARN, null, s, o);
	}

	@Override
	public void warn(String s, Object o, Object o2) {
		emitPair(LogLevel.WARN, null, s, o, o2);
	}

	@Override
	public void warn(String s, Throwable throwable) {
		emitThrowable(LogLevel.WARN, null, s, throwable);
	}

	@Override
	public void warn(String s, Object... objects) {
		emitArray(LogLevel.WARN, null, s, objects);
	}

	@Override
	public void warn(Marker reference, String message) {
		emitThrowable(LogLevel.WARN, reference, message, null);
	}

	@Override
	public void warn(Marker reference, String message, Object arg) {
		emitOne(LogLevel.WARN, reference, message, arg);
	}

	@Override
	public void warn(Marker reference, String message, Object arg1, Object arg2) {
		emitPair(LogLevel.WARN, reference, message, arg1, arg2);
	}

	@Override
	public void warn(Marker reference, String message, Throwable throwable) {
		emitThrowable(LogLevel.WARN, reference, message, throwable);
	}

	@Override
	public void warn(Marker reference, String message, Object... objects) {
		emitArray(LogLevel.WARN, reference, message, objects);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public boolean isWarnEnabled(Marker reference) {
		return true;
	}

	@Override
	public void error(String s) {
		// Error calls are routed the same way as the lower levels; only the LogLevel passed on
		// differs.
		emitThrowable(LogLevel.ERROR, null, s, null);
	}

	@Override
	public void error(String s, Object o) {
		emitOne(LogLevel.ERROR, null, s, o);
	}

	@Override
	public void error(String s, Object o, Object o2) {
		emitPair(LogLevel.ERROR, null, s, o, o2);
	}

	@Override
	public void error(String s, Throwable throwable) {
		emitThrowable(LogLevel.ERROR, null, s, throwable);
	}

	@Override
	public void error(String s, Object... objects) {
		emitArray(LogLevel.ERROR, null, s, objects);
	}

	@Override
	public void error(Marker reference, String message) {
		emitThrowable(LogLevel.ERROR, reference, message, null);
	}

	@Override
	public void error(Marker reference, String message, Object arg) {
		emitOne(LogLevel.ERROR, reference, message, arg);
	}

	@Override
	public void error(Marker reference, String message, Object arg1, Object arg2) {
		emitPair(LogLevel.ERROR, reference, message, arg1, arg2);
	}

	@Override
	public void error(Marker reference, String message, Throwable throwable) {
		emitThrowable(LogLevel.ERROR, reference, message, throwable);
	}

	@Override
	public void error(Marker reference, String message, Object... objects) {

		emitArray(LogLevel.ERROR, reference, message, objects);
	}

	@Override
	public boolean isErrorEnabled(Marker reference) {
		return true;
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public boolean isDebugEnabled(Marker reference) {
		return true;
	}

	@Override
	public String getName() {
		// Returns the name captured at construction, not a fresh read from owner.
		return name;
	}

}
