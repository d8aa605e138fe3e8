/*
 * Checks the thread helpers. Background work must run on the returned thread, not the caller's,
 * and the statistics report must go to System.out. Low and high priority threads sit one step
 * below and above the caller. System.out is swapped for a buffer around the report and put back in
 * finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ThreadUtilitiesTest {

  private volatile Thread ranOn = null;

  @Test
  public void runsWorkOnABackgroundThreadAndReportsStatistics() throws Exception {
    Thread thread = ThreadUtilities.runInBackgroundThread(() -> ranOn = Thread.currentThread());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;

    // join waits up to 5 s, so ranOn has been set by the time it is compared.
    thread.join(5000);
    assertEquals(thread, ranOn);
    assertNotSame(Thread.currentThread(), ranOn);

    System.setOut(new PrintStream(out, true));
    try {
      ThreadUtilities.reportThreadStatistics("requestor");
    } finally {
      System.setOut(console);
    }
    assertTrue(out.toString(), out.toString().contains("active Threads in group "
      + Thread.currentThread().getThreadGroup().getName() + " running java.lang.String requestor:"));
  }

  @Test
  public void prioritiesAreOneApartAndOutOfRangeStartsNothing() throws Exception {
    int priority = Thread.currentThread().getPriority();
    Thread low = ThreadUtilities.runInLowPriorityThread(() -> {});
    Thread high = ThreadUtilities.runInHighPriorityThread(() -> {});

    assertEquals(priority - 1, low.getPriority());
    // The high thread's priority cannot go above its thread group's maximum, hence the min.
    assertEquals(Math.min(priority + 1, Thread.currentThread().getThreadGroup().getMaxPriority()),
                 high.getPriority());

    // At MIN_PRIORITY there is no lower priority, so the low-priority helper is expected to return
    // a thread it never starts.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    try {
      ranOn = null;
      Thread none = ThreadUtilities.runInLowPriorityThread(() -> ranOn = Thread.currentThread());
      // The pause would give a started thread time to run, so a NEW state together with a null
      // ranOn shows that nothing ran.
      Thread.sleep(200);
      assertEquals(Thread.State.NEW, none.getState());
      assertNull(ranOn);
    } finally {
      Thread.currentThread().setPriority(priority);
    }
  }
}
