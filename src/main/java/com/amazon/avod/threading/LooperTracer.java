package com.amazon.avod.threading;

import android.app.Application;
import android.os.Looper;
import android.util.Printer;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Looper tracing utility class which creates a trace for every message a Looper dispatches.
 * Traces are named "[Handler]:[Callback]" when the message can be parsed, and "Looper:dispatchMessage"
 * otherwise. For ServiceDispatcher messages, the key of the newly found service connection is appended
 * to the trace name when the trace ends.
 */
public class LooperTracer {

    /**
     * Looper prints one line before each message it dispatches, starting with ">", and one after
     * it, starting with "<"; these prefixes tell the two apart.
     */
    private static final String BEGIN_TRACE_STARTING_STRING = ">";
    private static final String END_TRACE_STARTING_STRING = "<";
    /**
     * Group 1 is the word before " to Handler", group 2 the handler class inside the parentheses,
     * group 3 the callback text after the braced id, and an optional ": <digits>" tail. The whole
     * line must match, because matches() is used.
     */
    private static final Pattern PATTERN = Pattern.compile(".+ (\\w+) to Handler \\((\\S+)\\) \\{\\w+\\} (\\S+)(: \\d+)?");
    /**
     * Callbacks whose text starts with this class name are skipped, since ProfiledRunnable records
     * its own trace.
     */
    private static final String PROFILED_RUNNABLE_CLASS_NAME = ProfiledRunnable.class.getName();
    private static final String SERVICE_DISPATCHER_STRING = "ServiceDispatcher";
    static final String DEFAULT_TRACE_NAME = "Looper:dispatchMessage";
    
    /**
     * This is installed as the Looper's message logger, so it runs on the Looper thread for every
     * begin and end line.
     */
    final Printer mPrinter = new TracePrinter();

    // Active Dispatchers and active ServiceConnections. mActiveConnections is populated when mPrinter begins a message,
    // and checked for ServiceConnections not within mActiveConnections when a message ends. Loosely coupled, and we must access through reflection.
    private Field mConnectionsField;
    /**
     * This stays null until trackServiceDispatcher succeeds. While it is null, ServiceDispatcher
     * handling is off.
     */
    private Map<?, Map<?, ?>> mServices;
    /**
     * Snapshot of connection objects taken at the begin line. Membership is checked by equals and
     * hashCode.
     */
    private final Set<Object> mActiveConnections = new HashSet<Object>();

    private final Profiler.TraceLevel mLevel;
    
    /**
     * Enables tracing on a desired Looper. Use {@link #disableTracing(Looper)} to remove it again.
     * @param level The level at which to enable tracing. If this is not enabled, nothing will be traced.
     * @param look The Looper to enable tracing for.
     */
    public static LooperTracer enableTracing(final Profiler.TraceLevel level, Looper look) {
        // A tracer is returned even when the level is disabled. In that case the Looper is left
        // untouched and trackServiceDispatcher does nothing.
        return new LooperTracer(level, look);
    }
    
    static void disableTracing(Looper look) {
        // This clears any message logger on the Looper, not only one set by this class.
        look.setMessageLogging(null);
    }
    
    private LooperTracer(Profiler.TraceLevel level, Looper look) {
        mLevel = level;
        
        if (Profiler.isTraceLevelEnabled(level)) {
            // A Looper holds a single logger, so this replaces whatever logger was set before.
            look.setMessageLogging(mPrinter); 
        }
    }

    /**
     * Enables tracing of Android's ServiceDispatcher by looking up the Application's service map through reflection.
     * Does nothing if the trace level of this tracer is not enabled.
     * @param app The Application to track service connections for.
     */
    @SuppressWarnings("unchecked")
    public void trackServiceDispatcher(Application app) {
        // With tracing off the printer is never installed, so the reflective lookup would be
        // wasted.
        if (!Profiler.isTraceLevelEnabled(mLevel)) {
            return;
        }

        try {
            // Class.getField resolves only public fields. Any failure below is logged and leaves
            // mServices null.
            Field loadedApkField = Application.class.getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(app);
            
            Field mServicesField = loadedApk.getClass().getDeclaredField("mServices"); 
            mServicesField.setAccessible(true);
            // This is the live framework map, not a copy, so later reads lock on it.
            mServices = (Map<?, Map<?, ?>>) mServicesField.get(loadedApk);
        } catch (SecurityException e) {
            DLog.exceptionf(e, "trackServiceDispatcher failed");
        } catch (NoSuchFieldException e) {
            DLog.exceptionf(e, "trackServiceDispatcher failed");
        } catch (IllegalAccessException e) {
            DLog.exceptionf(e, "trackServiceDispatcher failed");
        } catch (IllegalArgumentException e) {
            DLog.exceptionf(e, "trackServiceDispatcher failed"); 
        }
    }
    
    /**
     * Accesses all the currently active ServiceConnections through reflection, and populates 
     * mActiveConnections with all of them so that future connections not contained within this can be 
     * identified.
     */
    private void beginServiceDispatcher() {
        // Cleared first so connections seen at an earlier message can't hide a new one.
        mActiveConnections.clear();
        
        try {
            // Locking the map object keeps it from changing during iteration, for code that also
            // locks on it.
            synchronized (mServices) {
                Iterator<Map<?, ?>> connectionsIterator = mServices.values().iterator();
                while(connectionsIterator.hasNext()) {
                    Map<?, ?> mainConnectionsMap = connectionsIterator.next();
                    Iterator<?> serviceContext = mainConnectionsMap.values().iterator();
                    while (serviceContext.hasNext()) {
                        Object serviceDispatcherInstance =  serviceContext.next();
                        // The field is resolved from the first dispatcher seen and then reused for
                        // every instance.
                        findConnectionField(serviceDispatcherInstance);
                        
                        Map<?, ?> connectionMap = (Map<?, ?>)mConnectionsField.get(serviceDispatcherInstance);
                        mActiveConnections.addAll(connectionMap.values());
                    }
                }
            }
        } catch (SecurityException e) {
            DLog.exceptionf(e, "beginServiceDispatcher failed");
        } catch (NoSuchFieldException e) {
            DLog.exceptionf(e, "beginServiceDispatcher failed");
        } catch (IllegalAccessException e) {
            DLog.exceptionf(e, "beginServiceDispatcher failed");
        } catch (ArrayIndexOutOfBoundsException e) {
            DLog.exceptionf(e, "beginServiceDispatcher failed");
        } catch (IllegalArgumentException e) {
            DLog.exceptionf(e, "beginServiceDispatcher failed"); 
        }
    }
    
    /**
     * Using reflection to find all the current active service connections, find the name of a service that is not within
     * mActiveConnections (which must have been populated in beginServiceDispatcher). If multiple services are connected
     * during this call, just the first one found will be returned.
     * @return the key of the first connection not within mActiveConnections, or null if there is none or the lookup failed
     */
    private String endServiceDispatcher() {
        try {
            synchronized (mServices) {
                Iterator<Map<?, ?>> connectionsIterator = mServices.values().iterator();
                while(connectionsIterator.hasNext()) {
                    Map<?, ?> mainConnectionsMap = connectionsIterator.next();
                    
                    Iterator<?> serviceDispatcherIterator = mainConnectionsMap.values().iterator();
                    
                    while(serviceDispatcherIterator.hasNext()) {
                        Object serviceDispatcherInstance =  serviceDispatcherIterator.next();
                        findConnectionField(serviceDispatcherInstance);
                                   
                        Map<?, ?> connectionMap = (Map<?, ?>)mConnectionsField.get(serviceDispatcherInstance);
                                    
                        Iterator<?> connectionsMapIterator = connectionMap.entrySet().iterator(); 
                                    
                        while(connectionsMapIterator.hasNext()) {
                            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) connectionsMapIterator.next();
                            // The first value missing from the snapshot wins. With several new
                            // connections, which one is picked depends on map iteration order.
                            if (!mActiveConnections.contains(entry.getValue())) {
                                //This was not a part of our set of active connections, therefore this == the newly added service! 
                                return entry.getKey().toString();
                            }                    
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            DLog.exceptionf(e, "endServiceDispatcher failed");
        } catch (IllegalArgumentException e) {
            DLog.exceptionf(e, "endServiceDispatcher failed");
        } catch (NoSuchFieldException e) {
            DLog.exceptionf(e, "endServiceDispatcher failed");
        } catch (ArrayIndexOutOfBoundsException e) {
            DLog.exceptionf(e, "endServiceDispatcher failed");
        } catch (IllegalAccessException e) {
            DLog.exceptionf(e, "endServiceDispatcher failed");
        }
        
        // Reached on failure or when nothing is new. The caller then appends the text "null" to
        // the trace name.
        return null;
    }
  
    private void findConnectionField(Object serviceDispatcherInstance) throws SecurityException,
            NoSuchFieldException {
        // The resolved field is cached, so reflection runs only once per tracer.
        if (mConnectionsField != null) {
            return;
        }
        
        Class<?> dispatcherClass = serviceDispatcherInstance.getClass();
        mConnectionsField = dispatcherClass.getDeclaredField("mActiveConnections");
        mConnectionsField.setAccessible(true);
    }

    /**
     * Begin and end lines come in pairs, so at most one trace is open at a time.
     */
    private class TracePrinter implements Printer {
        //Since there can only be one start and end trace at a time, we should only need a single reference at most
        private TraceKey mTraceKeyReference = null;
        
        @Override
        public void println(String trace) {
            // A null or empty line can't be classified as begin or end, so it is ignored.
            if (trace == null || trace.isEmpty()) {
                return;
            }
            
            final boolean beginTrace = trace.startsWith(BEGIN_TRACE_STARTING_STRING);
            final boolean endTrace = trace.startsWith(END_TRACE_STARTING_STRING);
            
            //Example of what this might look like: 
            //>>>>> Dispatching to Handler (android.app.LoadedApk$ServiceDispatcher$InnerConnection) {41e9ab70} android.content.ServiceConnection$1@41f88810 : 0  
            Matcher interpretedTrace = PATTERN.matcher(trace);
            
            String traceName;
            
            if (interpretedTrace.matches()) {
              // group 2 is the Handler, group 3 the callback
              final String callBackThread = interpretedTrace.group(2);
              final String callBackName = interpretedTrace.group(3);
            
              // The begin and end lines of a message both name the same callback. Skipping both
              // keeps mTraceKeyReference null for that message.
              if (!shouldRecordTrace(callBackName)) {
                  return;
              }
              
              // For example, handler "Foo" with callback "Bar" gives the name "Foo:Bar".
              traceName = getTraceName(callBackThread, callBackName);
            } else {
                // Unparsed lines still open and close a trace, so pairing is kept.
                traceName = DEFAULT_TRACE_NAME;
            }
            
            // The name decides this, so the begin and end lines of one message reach the same
            // branch.
            final boolean isServiceDispatcher = (mServices != null) && traceName.contains(SERVICE_DISPATCHER_STRING);

            if (beginTrace) {
                // A begin line arriving while a key is still held throws IllegalStateException,
                // which means an end line was lost.
                Preconditions.checkState(mTraceKeyReference == null, "Trace %s leaked", mTraceKeyReference);
                
                if (isServiceDispatcher) {
                    // The snapshot must be taken before the message runs, so connections it adds
                    // show up as new at the end line.
                    beginServiceDispatcher();
                }

                mTraceKeyReference = Profiler.beginTrace(mLevel, traceName);
            } else if (endTrace) {
                final TraceKey thisKey = mTraceKeyReference;
                if (isServiceDispatcher) {
                    // The end name is the begin name followed by the key of the new connection, or
                    // by "null".
                    Profiler.endTrace(thisKey, traceName + endServiceDispatcher());
                } else { 
                    Profiler.endTrace(thisKey);
                }
                
                // Always cleared so the next begin line passes the leak check.
                mTraceKeyReference = null;
            }
        }
        
        /**
         * Callbacks to ProfiledRunnables are not recorded here.
         * @param callbackName the name of the callback being dispatched
         * @return true if this operation should be recorded in the trace
         */
        private boolean shouldRecordTrace(String callbackName) {
          return ! callbackName.startsWith(PROFILED_RUNNABLE_CLASS_NAME);
        }
        
        private String getTraceName(final String callBackThread , final String callBackName) {
            // A callback printed as "null" gives just the handler name, for example "Foo" instead
            // of "Foo:null".
            return (callBackName.equals("null") ? callBackThread : callBackThread + ":" + callBackName);
        }
    }

}
