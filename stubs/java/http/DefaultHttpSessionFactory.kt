// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package http

import com.amazon.sye.HTTPSessionFactory

/** The default HTTP session factory of the core. */
class DefaultHttpSessionFactory : HTTPSessionFactory()
