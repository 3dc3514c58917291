package tv.belsario.repackaged;

import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The Class EventQueue.
 */
public class EventQueue {

  /**
   * An event holds its type, an optional service and a millisecond timestamp. The one-argument
   * form has no service and uses the current time.
   */
  public static class Event2 {

    final EventType   type;
    final ServiceInstance service;
    final long        timestamp;

    Event2(EventType type) {
      this(type, null, Calendar.getInstance().getTimeInMillis());
    }

    Event2(EventType type, ServiceInstance service, long timestamp) {
      this.type = type;
      this.service = service;
      this.timestamp = timestamp;
    }
  }

  /**
   * The Enum EventType.
   */
  public enum EventType {
    UPDATE_SERVICE,
    PUSH_EARLY_DETECTED_DEVICES,
    STORE_SERVICES,
    UNINIT,
    INIT
  }

  /** The queue. */
  static BlockingQueue<Event2> queue = new ArrayBlockingQueue<>(256);

  /**
   * Take event, blocking until one is available.
   *
   * @return the event, or null if interrupted
   */
  public static Event2 takeEvent() {
    try {
      // Blocks until an event arrives. Returns null if the thread is interrupted, so callers must
      // accept null.
      return queue.take();
    } catch (InterruptedException e) {
    }
    return null;
  }

  /**
   * Enqueue, starting the worker if it is not running.
   *
   * @param event the event
   */
  private static synchronized void enqueue(Event2 event) {
    // synchronized keeps two posters from both seeing the worker stopped and both starting it.
    if (!EventQueueWorker.isRunning()) {
      EventQueueWorker.start();
    }
    // offer does not block. When 256 events are pending it returns false, and this event is not
    // queued.
    queue.offer(event);
  }

  /**
   * Post update.
   *
   * @param service the service
   */
  public static void postUpdate(ServiceInstance service) {
    postUpdateAt(service, Calendar.getInstance().getTimeInMillis());
  }

  /**
   * Lets the caller supply the timestamp, in the same milliseconds as Calendar time.
   */
  public static void postUpdateAt(ServiceInstance service, long timestamp) {
    enqueue(new Event2(EventType.UPDATE_SERVICE, service, timestamp));
  }

  /**
   * Post init.
   */
  public static void postInit() {
    enqueue(new Event2(EventType.INIT));
  }

  public static void postPushEarlyDetectedDevices() {
    enqueue(new Event2(EventType.PUSH_EARLY_DETECTED_DEVICES));
  }

  /**
   * Post store services.
   */
  public static void postStoreServices() {
    enqueue(new Event2(EventType.STORE_SERVICES));
  }

  /**
   * Post uninit.
   */
  public static void postUninit() {
    enqueue(new Event2(EventType.UNINIT));
  }
}
