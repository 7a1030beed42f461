/*
 * Runs yes_pde end to end as a user would. start() launches the Python script arduino.py, which
 * serves the lines of readings.txt over a link at /dev/ttyACM0, then starts the sketch through
 * main() and finds the running applet among the AWT frames. Tests post mouse and key events to the
 * system event queue and wait on frame counts so the sketch's draw loop has handled them. They
 * check the outcome through the sketch's fields, through pixels read with get(), and through
 * record files in the working directory. Every test shares one sketch and one script process, so
 * controls, readings and files that one test leaves stay in place for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Each job of yes_pde, through the program as its main() starts it: the Arduino stand-in on a readings file
 * (rewritten by the tests), the controlP5 stand-in between them, and the test as the user, pressing and typing.
 * Runs in target/, where the files that the program saves stay.
 */
public class YesPdeTest {

  /**
   * A relative path, so it resolves in the working directory; the script is given this name and
   * rereads the file, so rewriting it changes what the sketch receives.
   */
  static final Path READINGS = Paths.get("readings.txt");
  static Process arduino;
  static yes_pde sketch;
  static int channelsAtStart;
  static boolean sumModeAtStart;

  @BeforeClass
  public static void start() throws Exception {
    // The readings are written before the script starts, so it has lines to send from its first
    // pass.
    readings("512 300 700 900");
    Path link = Paths.get("/dev/ttyACM0");
    // A link left by an earlier run is removed, so the loop below ends only once the script has
    // made its own link.
    if (Files.isSymbolicLink(link)) {
      Files.delete(link);
    }
    arduino = new ProcessBuilder("python3", "../stubs/arduino.py", READINGS.toString()).inheritIO().start();
    // This waits at most 100 × 50 ms = 5 s and then carries on even if the link never appeared.
    for (int i = 0; i < 100 && !Files.exists(link); i++) {
      Thread.sleep(50);
    }
    yes_pde.main(new String[0]);
    // The sketch is found by polling every frame's component tree, for up to 200 × 50 ms = 10 s.
    for (int i = 0; i < 200 && sketch == null; i++) {
      Thread.sleep(50);
      for (Frame frame : Frame.getFrames()) {
        // Once a sketch is found it is kept, and the remaining frames are not searched.
        sketch = sketch == null ? find(frame) : sketch;
      }
    }
    // This has no time limit; ten drawn frames mean setup has finished and the controls have
    // drawn.
    while (sketch.frameCount < 10) {
      Thread.sleep(20);
    }
    // The start values are read before any test runs, because every test shares the sketch and may
    // change them.
    channelsAtStart = sketch.pocetkanalu;
    sumModeAtStart = sketch.graf;
  }

  @AfterClass
  public static void end() throws Exception {
    arduino.destroy();
    // waitFor makes sure the script has ended before the class finishes.
    arduino.waitFor();
  }

  static yes_pde find(Container container) {
    for (Component c : container.getComponents()) {
      // The search is depth first and returns the first yes_pde it meets.
      yes_pde found = c instanceof yes_pde ? (yes_pde) c : c instanceof Container ? find((Container) c) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Gives the stand-in new lines to send; it reads them at its next pass. */
  static void readings(String... lines) throws Exception {
    Path next = Paths.get("readings.next");
    Files.write(next, Arrays.asList(lines));
    // The lines go to a side file that is then moved atomically, so the script never reads a
    // half-written file; the one-second sleep leaves time for the script's next pass.
    Files.move(next, READINGS, StandardCopyOption.ATOMIC_MOVE);
    Thread.sleep(1000);
  }

  static void frames(int n) throws InterruptedException {
    // The count starts from the current frame and has no time limit.
    int end = sketch.frameCount + n;
    while (sketch.frameCount < end) {
      Thread.sleep(5);
    }
  }

  static void post(java.awt.AWTEvent event) {
    // Posting to the queue, rather than calling handlers directly, sends the events through the
    // AWT event thread, as real input arrives.
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
  }

  static void press(int x, int y) throws InterruptedException {
    long now = System.currentTimeMillis();
    // The press and release share one point and one time; the three frames give draw() time to
    // handle them.
    post(new MouseEvent(sketch, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    post(new MouseEvent(sketch, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
    frames(3);
  }

  /** Presses the text field, deletes what it holds and types the text. */
  static void type(int x, int y, String text) throws InterruptedException {
    press(x, y);
    // Twenty backspaces come before the text, so a field holding up to 20 characters is cleared;
    // "dva" becomes 23 key presses. Only KEY_PRESSED events are posted.
    char[] keys = (new String(new char[20]).replace('\0', '\b') + text).toCharArray();
    for (char key : keys) {
      post(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          key == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(key), key));
    }
    frames(3);
  }

  static float[] channels(float r1, float r2, float r3, float r4) {
    // The expected values use the sketch's own fields as map's low input bound, then apply fixed
    // factors and offsets. Tests compare the results exactly, so the arithmetic must match the
    // sketch float for float. Whatever that bound is, a reading of 1023 maps to 500, giving 500 ×
    // 0.5327 − 1.223 = 265.127 on the first channel.
    return new float[] {
      (PApplet.map(r1, sketch.a1, 1023, 0, 500) * 0.5327f) - 1.223f,
      (PApplet.map(r2, sketch.a2, 1023, 0, 500) * 0.5181f) + 0.2179f,
      (PApplet.map(r3, sketch.a3, 1023, 0, 500) * 0.4789f) + 0.8125f,
      (PApplet.map(r4, sketch.a4, 1023, 0, 500) * 0.7813f) - 1.113f };
  }

  static float[] kanaly() {
    return new float[] { sketch.kanal1, sketch.kanal2, sketch.kanal3, sketch.kanal4 };
  }

  /** The largest difference of the colour's channels from the other's. */
  static int distance(int colour, int other) {
    int d = 0;
    // Shifts 0, 8 and 16 compare blue, green and red and ignore alpha; for example, 0xFF646464
    // against 0xFF464646 gives 0x64 − 0x46 = 30.
    for (int shift = 0; shift < 24; shift += 8) {
      d = Math.max(d, Math.abs((colour >> shift & 255) - (other >> shift & 255)));
    }
    return d;
  }

  /** Whether a pixel of the region is near the colour. */
  static boolean drawn(int colour, int x0, int y0, int x1, int y1) {
    for (int x = x0; x <= x1; x++) {
      for (int y = y0; y <= y1; y++) {
        // The tolerance of 20 lets blended or antialiased edges still count as drawn.
        if (distance(sketch.get(x, y), colour) < 20) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether every pixel of the region is the colour. */
  static boolean only(int colour, int x0, int y0, int x1, int y1) {
    for (int x = x0; x <= x1; x++) {
      for (int y = y0; y <= y1; y++) {
        // This compares exactly, alpha included, so any blended pixel fails the check.
        if (sketch.get(x, y) != colour) {
          return false;
        }
      }
    }
    return true;
  }

  /** The row in column x whose pixel is nearest the colour, which must be drawn there. */
  static int curve(int colour, int x) {
    int best = -1;
    // Only rows 190 to 438 are searched; when two rows are equally close, the upper one is kept.
    for (int y = 190; y < 439; y++) {
      if (best < 0 || distance(sketch.get(x, y), colour) < distance(sketch.get(x, best), colour)) {
        best = y;
      }
    }
    // The assertion fails unless the closest pixel is within 80 of the colour.
    assertTrue("colour " + Integer.toHexString(colour) + " at x " + x, distance(sketch.get(x, best), colour) < 80);
    return best;
  }

  static void startStop() throws InterruptedException {
    // Each call presses the same point, and the tests call it in pairs around a wait of some
    // frames.
    press(400, 60);
  }

  /** A two-channel record, saved as the program saves one: its samples' sums go 80, 120, 80, 120... */
  static void twoChannelFile() throws Exception {
    StringBuilder record = new StringBuilder("pocet_kanalu:\n2\nhmotnost_lezce:\n150.0\n");
    for (int i = 0; i < 20; i++) {
      // Even samples are 40 and 40 (sum 80) and odd samples are 80 and 40 (sum 120), so 20 samples
      // give 40 value lines after the four header lines.
      record.append(i % 2 == 0 ? "40\n40\n" : "80\n40\n");
    }
    Files.write(Paths.get("dva.txt"), record.toString().getBytes());
  }

  @Test
  public void startOpensTheWindowAndTheFirstPort() {
    assertTrue(sketch.frame.isVisible());
    assertEquals(1260, sketch.width);
    assertEquals(740, sketch.height);
    assertTrue(sketch.myPort.port.isOpened());
    assertEquals("/dev/ttyACM0", sketch.myPort.port.getPortName());
    assertEquals(3, channelsAtStart);
    assertTrue(sumModeAtStart);
  }

  @Test
  public void serialLinesBecomeTheChannels() throws Exception {
    readings("512 300 700 900");
    startStop();
    frames(10);
    startStop();
    // kan1 and kan4 hold the raw readings, while kanaly() holds the converted channels.
    assertEquals(512, sketch.kan1, 0);
    assertEquals(900, sketch.kan4, 0);
    assertTrue(Arrays.equals(channels(512, 300, 700, 900), kanaly()));
  }

  @Test
  public void aLineOfFewerThanFourReadingsIsSkipped() throws Exception {
    // The lines with one and three readings must be skipped, so kan1 can only be 600 or 610; over
    // 30 frames both values must appear, showing that the script cycles through its lines.
    readings("700", "600 650 700 750", "700 650 600", "610 660 710 760");
    startStop();
    frames(10);
    boolean[] seen = new boolean[2];
    for (int i = 0; i < 30; i++) {
      frames(1);
      float kan1 = sketch.kan1;
      assertTrue("kan1 " + kan1, kan1 == 600 || kan1 == 610);
      seen[kan1 == 600 ? 0 : 1] = true;
    }
    startStop();
    assertTrue(seen[0] && seen[1]);
  }

  @Test
  public void sliderChSetsTheChannelCount() throws Exception {
    press(35, 158);
    assertEquals(1, sketch.pocetkanalu);
    press(35, 22);
    assertEquals(3, sketch.pocetkanalu);
  }

  @Test
  public void togglesShowTheLiveValuesAndOffClearsThem() throws Exception {
    // For each toggle row, a press 10 px below the row's top turns the toggle on, and the region
    // to its right must then show white. A second press must leave that region as only the
    // background colour 0xFF464646.
    for (int y : new int[] { 27, 62, 97, 132 }) {
      press(90, y + 10);
      assertTrue(drawn(0xFFFFFFFF, 100, y, 169, y + 24));
      press(90, y + 10);
      assertTrue(only(0xFF464646, 100, y, 169, y + 24));
    }
  }

  @Test
  public void grafmodDrawsEachChannelOnItsOwnGraph() throws Exception {
    readings("900 900 900 900");
    // Three channels are set first, so the separate graphs have baselines at 349, 529 and 709,
    // each 180 px apart.
    press(35, 22);
    press(300, 180);
    assertFalse(sketch.graf);
    assertTrue(drawn(0xFF232323, 600, 530, 600, 530));
    startStop();
    frames(20);
    startStop();
    for (int baseline : new int[] { 349, 529, 709 }) {
      assertTrue(drawn(0xFF8C8C8C, 10, baseline - 4, 10, baseline - 4));
    }
    press(300, 180);
    assertTrue(sketch.graf);
    assertTrue(drawn(0xFF232323, 600, 440, 600, 440));
  }

  @Test
  public void measureThenSaveWritesTheRecord() throws Exception {
    readings("600 650 700 750");
    type(365, 125, "zaznam");
    press(435, 125);
    // The first save must write the file, or delete throws; deleting it means the file read below
    // comes only from the save after measuring.
    Files.delete(Paths.get("zaznam.txt"));
    for (int pause = 0; pause < 2; pause++) {
      startStop();
      frames(10);
      startStop();
    }
    assertTrue(drawn(0xFFBEBEBE, 8, 436, 8, 436));
    press(435, 125);
    assertEquals(" ", sketch.signalcely);
    List<String> record = Files.readAllLines(Paths.get("zaznam.txt"));
    assertEquals("pocet_kanalu:", record.get(0));
    assertEquals(sketch.pocetkanalu, Integer.parseInt(record.get(1)));
    assertEquals("hmotnost_lezce:", record.get(2));
    assertEquals(sketch.maximum, Float.parseFloat(record.get(3)), 0);
    int values = record.size() - 4;
    // The four header lines are excluded, and the remaining lines must form whole samples of every
    // channel.
    assertTrue(values >= 15 * sketch.pocetkanalu);
    assertEquals(0, values % sketch.pocetkanalu);
    for (String value : record.subList(4, record.size())) {
      // parseFloat throws on any line that is not a number, which fails the test.
      Float.parseFloat(value);
    }
  }

  @Test
  public void weightCalibrationTakesTheLargestChannels3And4() throws Exception {
    readings("600 600 1000 1000");
    press(245, 47);
    assertTrue(sketch.kalibrace);
    frames(30);
    // The readings drop before calibration stops, so maximum must hold the largest readings seen,
    // not the last ones.
    readings("600 600 300 300");
    press(245, 47);
    assertFalse(sketch.kalibrace);
    float[] top = channels(600, 600, 1000, 1000);
    assertEquals(top[2] + top[3], sketch.maximum, 0.001);
    assertEquals(sketch.vztazna / sketch.maximum, sketch.nasobitel, 0);
    assertTrue(drawn(0xFFFFFFFF, 270, 5, 380, 16));
  }

  @Test
  public void zeroCalibrationEndsByItselfAndZeroesTheReadings() throws Exception {
    readings("500 500 500 500");
    press(245, 112);
    assertTrue(sketch.kalibrace2);
    // Calibration is meant to end by itself, and this waits for it for up to 200 × 50 ms = 10 s.
    for (int i = 0; i < 200 && sketch.kalibrace2; i++) {
      Thread.sleep(50);
    }
    assertFalse(sketch.kalibrace2);
    assertTrue(drawn(0xFFFFFFFF, 180, 421, 400, 431));
    for (int a : new int[] { sketch.a1, sketch.a2, sketch.a3, sketch.a4 }) {
      assertEquals(500, a, 8);
    }
    startStop();
    frames(10);
    startStop();
    for (float kanal : kanaly()) {
      assertEquals(0, kanal, 10);
    }
  }

  @Test
  public void loadedRecordIsDrawnInEachSlotsColour() throws Exception {
    twoChannelFile();
    // With a width of 1260, h = 1240 / 42 × 2 ≈ 59.05, so for k = 3 the sampled column is (int)
    // (4.5 × 59.05 + 6) = 271.
    float h = (sketch.width - 20) / 42f * 2;
    for (int[] slot : new int[][] { { 35, sketch.k2 }, { 125, sketch.k5 } }) {
      // Three channels are set before each load, so the load itself must change the count to 2.
      press(35, 22);
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      PrintStream stderr = System.err;
      // stderr is captured while loading a file that does not exist, and restored before the
      // assertion, so a printed exception fails the test instead of passing unseen.
      System.setErr(new PrintStream(err, true));
      type(785, slot[0], "chybi");
      press(855, slot[0]);
      System.setErr(stderr);
      assertFalse(err.toString(), err.toString().contains("Exception"));
      type(785, slot[0], "dva");
      press(855, slot[0]);
      assertEquals(2, sketch.pocetkanalu);
      assertEquals(150, sketch.maximum, 0);
      assertEquals(1.4f, sketch.nasobitel, 0);
      assertTrue(drawn(0xFFFFFFFF, 905, slot[0] - 20, 1175, slot[0] + 45));
      for (int k = 3; k < 10; k++) {
        assertEquals(299, curve(slot[1], (int) ((k + 1.5f) * h + 6)), 2);
      }
    }
  }

  @Test
  public void clearEmptiesTheRecordAndResetsTheScale() throws Exception {
    twoChannelFile();
    type(785, 35, "dva");
    press(855, 35);
    startStop();
    frames(10);
    startStop();
    press(605, 80);
    assertEquals(" ", sketch.signalcely);
    assertEquals(1, sketch.nasobitel, 0);
    // After clearing, the whole graph area must hold nothing but the background colour 0xFF646464.
    assertTrue(only(0xFF646464, 10, 250, 1239, 434));
  }
}
