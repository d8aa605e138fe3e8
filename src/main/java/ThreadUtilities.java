/**
 *  This class provides reuasble methods to run code from within a separate
 *  Thread and to manage Thread Priorities.
 *  <p>
 *  <ul>
 *   <li>runInBackgroundThread - Executes a given instance of Runnable in
 *       a separate Thread.
 *   <li>runInLowPriorityThread - Executes a given instance of Runnable in
 *       a background Thread which has a priority one less than that
 *       of the currently executing Thread.
 *   <li>runInHighPriorityThread - Executes a given instance of Runnable in
 *       a background Thread which has a priority one more than that
 *       of the currently executing Thread.
 *   <li>reportThreadStatistics - Reports on all active Threads within 
 *       a given Thread's parent ThreadGroup.
 *  </ul>
 */
public class ThreadUtilities {

  /**
   *  Runs the given Runnable object in a separate Thread.
   *
   *  @param  runnable  The object to run
   *  @return Instance of Thread in which Runnable was executed, possibly null
   *          if a Thread could not be instantiated
   */
  public static final Thread runInBackgroundThread(Runnable runnable) {
    // Exceptions from creating or starting the thread are printed, not thrown.
    Thread thread = null;

    try {
      thread = new Thread(runnable);
      thread.start();
    }
    catch (Exception e) {
      System.out.println("ThreadUtilities: Unable to start Thread:");

      e.printStackTrace();
    }

    return thread;
  }

  /**
   *  Runs the given Runnable object in a separate Thread 
   *  with a Priority one less than that of the currently
   *  executing Thread.
   *
   *  @param  runnable  The object to run
   *  @return Instance of Thread in which Runnable was executed, possibly null
   *          if a Thread could not be instantiated
   */
  public static final Thread runInLowPriorityThread(Runnable runnable) {
    Thread thread = null;

    try {
      // Priority must lie within Thread.MIN_PRIORITY..MAX_PRIORITY (1..10). From a caller at 1
      // this gives 0, so setPriority throws IllegalArgumentException and the catch reports it
      // without starting the thread.
      int priority = Thread.currentThread().getPriority() - 1;
      thread = new Thread(runnable);
      thread.setPriority(priority);
      thread.start();
    }
    catch (Exception e) {
      System.out.println("ThreadUtilities: Unable to start Thread:");
      e.printStackTrace();
    }

    return thread;
  }

  /**
   *  Runs the given Runnable object in a separate Thread 
   *  with a Priority one more than that of the currently
   *  executing Thread.
   *
   *  @param  runnable  The object to run
   *  @return Instance of Thread in which Runnable was executed, possibly null
   *          if a Thread could not be instantiated
   */
  public static final Thread runInHighPriorityThread(Runnable runnable) {
    Thread thread = null;

    try {
      // From a caller at MAX_PRIORITY (10) this gives 11, which setPriority rejects the same way.
      // A value above the thread group's maximum is lowered to that maximum.
      int priority = Thread.currentThread().getPriority() + 1;
      thread = new Thread(runnable);
      thread.setPriority(priority);
      thread.start();
    }
    catch (Exception e) {
      System.out.println("ThreadUtilities: Unable to start Thread:");
      e.printStackTrace();
    }

    return thread;
  }

  /**
   * Prints a summary of the caller's thread group to System.out, labelled with the requestor's
   * class and toString. requestor must not be null.
   */
  public static final void reportThreadStatistics(Object requestor) {
    Thread currentThread = Thread.currentThread();
    ThreadGroup threadGroup = currentThread.getThreadGroup();
    String threadGroupName = threadGroup.getName();
    // activeCount is an estimate and may differ from the threads that list() prints next.
    int activeGroupThreadCount = threadGroup.activeCount();
    String requestorClassName = requestor.getClass().getName();
    String requestorName = requestor.toString();

    System.out.println("\nThere are " + activeGroupThreadCount +
                       " active Threads in group " + threadGroupName +
                       " running " +
                       requestorClassName + " " + requestorName + ":");
    threadGroup.list();
    System.out.println("End of Thread list.\n");
  }

}
