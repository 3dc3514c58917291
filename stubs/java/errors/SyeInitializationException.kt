// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package errors

/** Thrown when the core is initialized twice with different arguments. */
class SyeInitializationException(message: String) : RuntimeException(message)
