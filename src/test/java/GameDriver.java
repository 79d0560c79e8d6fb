/*
 * Runs the game without a window and steps it frame by frame for tests. start launches the MIDlet
 * and waits for its canvas. press and tap call the canvas input methods directly, then wait for
 * frames. Each wait fails once anything printed to System.err contains Exception or Error. read
 * reaches private fields by reflection.
 */
import java.io.OutputStream;
import java.io.PrintStream;

import org.microemu.app.Headless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Starts the real MIDlet in MicroEmulator without a window and presses keys on the game's canvas.
final class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** What the game printed to System.err: MicroEmulator prints there what a frame throws. */
    private static final StringBuffer errors = new StringBuffer();

    static void start() {
        System.setProperty("java.awt.headless", "true");
        final PrintStream err = System.err;
        // Copies each byte into errors and still passes it on to the real stream.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                errors.append((char) b);
                err.write(b);
            }
        }, true));
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet" });
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for startApp to build the canvas.
        while (GameMIDlet.canvas == null && System.currentTimeMillis() < end) {
            sleep();
        }
        frames(2);
    }

    static void frames(int n) {
        int target = Display.frames + n;
        long end = System.currentTimeMillis() + 5000;
        while (Display.frames < target) {
            // Each call allows 5 seconds for the frame counter to reach its target.
            assertTrue("the game stopped drawing frames", System.currentTimeMillis() < end);
            sleep();
        }
        // errors is never cleared, so after one failure every later wait in the run fails too.
        assertFalse(errors.toString(), errors.indexOf("Exception") >= 0 || errors.indexOf("Error") >= 0);
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            GameMIDlet.canvas.keyPressed(keyCode);
            // Two frames are needed: the first may be a paint that copied the keys before this
            // press, but the second surely began after it.
            frames(2);
        }
    }

    static void tap(int x, int y) {
        GameMIDlet.canvas.pointerPressed(x, y);
        // One frame lets the press be seen before the release. The two frames after the release
        // make sure the frame that reports the tap has finished.
        frames(1);
        GameMIDlet.canvas.pointerReleased(x, y);
        frames(2);
    }

    /** Reads a private field of the game: a static one when owner is a class. */
    static Object read(Object owner, String name) {
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            // getDeclaredField finds only fields declared by that exact class.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
