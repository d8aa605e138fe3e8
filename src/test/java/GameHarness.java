/*
 * Helpers that let the tests run the game the way a player would. They wait for a window of a
 * given class to show, search its component tree for buttons and labels, and press them on the
 * event dispatch thread. They also read or set private fields and call private methods by
 * reflection. setUp chains these steps to take a fresh board from the disclaimer to the first dice
 * roll. holdExits and releaseExits work through the shared exitStatus field, so a test can see an
 * exit status while the JVM keeps running.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Drives the started game the way a player does: finds its windows, presses its buttons and reads
 * its state.
 */
public final class GameHarness {

  /**
   * The status of the last System.exit the game called while exits are held, or null.
   */
  public static volatile Integer exitStatus = null;

  /**
   * Installs a security manager that allows every permission check but refuses each System.exit:
   * it first stores the status in exitStatus, then throws a SecurityException, so the test JVM
   * keeps running.
   */
  public static void holdExits() {
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission permission) {}
      public void checkExit(int status) {
        exitStatus = status;
        throw new SecurityException("exit " + status);
      }
    });
  }

  /**
   * Removes whatever security manager is installed, including the one from holdExits, so
   * System.exit stops the JVM again.
   */
  public static void releaseExits() {
    System.setSecurityManager(null);
  }

  /**
   * Polls the condition every 50 ms and fails with an AssertionError naming what once the deadline
   * has passed. The deadline is only checked after a false poll, so the condition gets one more
   * look after time runs out. An interrupted sleep is ignored and polling goes on.
   */
  public static void waitUntil(String what, long millis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + millis;

    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {}
    }
  }

  /**
   * Returns the first showing window of the class, in Window.getWindows order, or null; hidden or
   * disposed windows of that class are passed over.
   */
  public static <T extends Window> T showing(Class<T> type) {
    for (Window window : Window.getWindows()) {
      if (type.isInstance(window) && window.isShowing()) {
        return type.cast(window);
      }
    }
    return null;
  }

  /**
   * Waits up to millis for a window of the class to show, then returns the first such window.
   */
  public static <T extends Window> T waitFor(Class<T> type, long millis) {
    waitUntil(type.getName(), millis, () -> showing(type) != null);
    return showing(type);
  }

  /**
   * Collects every descendant that is an instance of type, depth first in component order; a match
   * that is itself a container is searched too, so its nested matches follow it in the list.
   */
  public static <T extends Component> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();

    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        found.add(type.cast(component));
      }
      if (component instanceof Container) {
        found.addAll(find((Container) component, type));
      }
    }
    return found;
  }

  /**
   * Returns the first button in find order whose text equals text exactly. A button with null text
   * never matches, because equals is called on the given string.
   */
  public static AbstractButton button(Container container, String text) {
    for (AbstractButton button : find(container, AbstractButton.class)) {
      if (text.equals(button.getText())) {
        return button;
      }
    }
    throw new AssertionError("no button " + text);
  }

  /**
   * Runs work on the event dispatch thread and waits for it to finish. Any checked failure,
   * including an exception thrown by work and wrapped in InvocationTargetException, is rethrown as
   * a RuntimeException.
   */
  public static void onEdt(Runnable work) {
    try {
      SwingUtilities.invokeAndWait(work);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public static void click(AbstractButton button) {
    onEdt(() -> button.doClick());
  }

  /**
   * Dispatches a single MOUSE_PRESSED at (5, 5) inside the label, with no modifiers and click
   * count 1; no release or click event follows.
   */
  public static void press(JLabel label) {
    onEdt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED,
                                                   System.currentTimeMillis(), 0, 5, 5, 1, false)));
  }

  /**
   * Reads the named field from owner; when owner is a Class, the field is read as static with a
   * null target. Any reflection failure surfaces as a RuntimeException.
   */
  public static Object get(Object owner, String name) {
    try {
      return field(owner, name).get(owner instanceof Class ? null : owner);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public static void set(Object owner, String name, Object value) {
    try {
      field(owner, name).set(owner instanceof Class ? null : owner, value);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Searches only the class itself, not its superclasses, so an inherited field raises
   * NoSuchFieldException. setAccessible lets private fields be used.
   */
  private static Field field(Object owner, String name) throws Exception {
    Class<?> type = (owner instanceof Class) ? (Class<?>) owner : owner.getClass();
    Field field = type.getDeclaredField(name);

    field.setAccessible(true);
    return field;
  }

  /**
   * Invokes the first declared method that matches the name and the argument count, without
   * checking argument types. Only owner's own class is searched, and owner is always used as the
   * instance, so static methods of a Class owner are not reached.
   */
  public static Object call(Object owner, String name, Object... args) {
    try {
      for (Method method : owner.getClass().getDeclaredMethods()) {
        if (method.getName().equals(name) && method.getParameterCount() == args.length) {
          method.setAccessible(true);
          return method.invoke(owner, args);
        }
      }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    throw new AssertionError("no method " + name);
  }

  /**
   * The first choice of the box that is neither right answer.
   */
  public static int wrongChoice(TriviaBox box) {
    // Counts up from 0 until it passes both right answers, whichever order they are in. For
    // example, correctAnswer 1 and correctAnswer2 0 skip 0 and 1 and return 2.
    int pick = 0;

    while (pick == box.correctAnswer || pick == box.correctAnswer2) {
      pick++;
    }
    return pick;
  }

  /**
   * Field.get returns the board's own array, so its entries are the live tokens.
   */
  public static Token[] tokens(Board3D board) {
    return (Token[]) get(board, "token");
  }

  /**
   * Agrees to the disclaimer, passes the hints when they show, picks the tokens and the play-to
   * length, and waits for the first roll.
   */
  public static void setUp(Board3D board, int playTo, int... players) {
    // Each waitFor gives the next box time to appear after the previous click.
    click(button(waitFor(DisclaimerBox.class, 20000), "I agree"));
    // The hints box is expected unless SHOW_HINTS is exactly "no"; a missing property still
    // expects it.
    if (!"no".equals(ApplicationProperties.getProperty("SHOW_HINTS"))) {
      click(button(waitFor(FirstRunBox.class, 10000), "OK"));
    }
    StartBox startBox = waitFor(StartBox.class, 10000);
    List<JLabel> labels = find(startBox, JLabel.class);

    labels.removeIf(label -> label.getIcon() == null);  // leaves the token images
    // players are indices into the icon labels, pressed in the given order; pressing the same
    // index twice unselects it again.
    for (int player : players) {
      press(labels.get(player));
    }
    // Assumes the play-to radio buttons are in length order, so playTo 9 clicks the ninth one.
    click(find(startBox, javax.swing.JRadioButton.class).get(playTo - 1));
    click(button(startBox, "Play"));
    // waitingForDiceRoll turning true marks that the start box has closed and the game is ready
    // for its first turn.
    waitUntil("the first roll", 20000, () -> board.waitingForDiceRoll);
  }
}
