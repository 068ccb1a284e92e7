package com.cymevia.aliboxing3d;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator's headless mode, in this JVM, as the host starts it, and reaches its
 * classes through the MIDlet's own class loader (the one that finds the game's resources).
 */
final class Game {
    static final String APP = "com.cymevia.aliboxing3d.App";
    /**
     * Key codes handed straight to the host's display in hold(), not characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static ClassLoader loader;
    static Object app;

    static synchronized void start() throws Exception {
        // Every test class calls this, so the MIDlet runs once per JVM and its state carries from
        // one class to the next.
        if (app != null) return;
        // The daemon thread lets the JVM exit when the tests end. With "--rms memory", record
        // stores are kept in memory for this run only.
        Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", System.getProperty("midlet.jar")}));
        host.setDaemon(true);
        host.start();
        // Only a MIDlet of class APP counts as started; any other current MIDlet is waited past,
        // for up to 30 s.
        until(() -> MIDletBridge.getCurrentMIDlet() != null
            && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(APP), 30000);
        app = MIDletBridge.getCurrentMIDlet();
        // type() resolves names through this loader, because the test's own loader cannot reach
        // the game's classes.
        loader = app.getClass().getClassLoader();
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        // A name without a dot is taken from the package "unnamed", so "GameData" becomes
        // "unnamed.GameData". Passing true runs the class's static initialiser on first use.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    private static Field field(Object target, String name) throws Exception {
        // A String target names a class, so the field is static. Superclasses are searched too,
        // and the first match by name wins.
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field of an object, or a static one when target is a class name. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof String ? null : target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = field(target, name);
        // Field.set does not narrow an Integer into a byte field, so the value is narrowed here.
        // For a byte field the value must be an Integer.
        if (f.getType() == byte.class) value = ((Integer) value).byteValue();
        f.set(target instanceof String ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only the name and the argument count are matched, so the first overload with
                // that count is the one called. Boxed arguments are unboxed by invoke.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // Rethrows the game's own exception, so tests can catch it by its type, as
                        // RulesIT does with IOException.
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Opens a screen as its callers do, through App.replaceLayer, and waits for it. */
    static Object open(int id, String screen) throws Exception {
        call(APP, "replaceLayer", (byte) id, true);
        return await(screen);
    }

    /** Picks the main menu item showing the given text, as a user does, and opens it. */
    static void choose(int text) throws Exception {
        Object menu = await("MainMenuLayer");
        until(() -> (Boolean) get(menu, "menuReady"), 5000);
        int[] items = (int[]) get(menu, "activeMenu");
        int index = 0;
        while (items[index] != text) index++;
        while (num(menu, "selectedIndex") != index) press(DOWN);
        press(FIRE);
    }

    /** Waits until the training room stands still at a station and takes keys. */
    static Object room() throws Exception {
        Object room = await("TrainingScreen");
        until(() -> num(room, "state") == 5 && num(room, "subState") == 0, 5000);
        return room;
    }

    /** Answers the sound question with Yes and waits for the intro. */
    static void startWithSound() throws Exception {
        start();
        await("SelectionLayer");
        press(FIRE);
        await("SplashLayer");
    }

    static String text(int index) throws Exception {
        return ((String[]) get("StringTable", "strings"))[index];
    }

    static Object layer() throws Exception {
        return get(app, "layer");
    }

    static String screen() throws Exception {
        Object layer = layer();
        return layer == null ? null : layer.getClass().getSimpleName();
    }

    /** Waits for the game thread to open the named screen and returns it. */
    static Object await(String screen) throws Exception {
        until(() -> screen.equals(screen()), 20000);
        return layer();
    }

    /** Presses and releases each key through the host's display, letting the game run a few frames in between. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            hold(key, 120);
            // The pause after each release lets the game see the release before the next press.
            Thread.sleep(120);
        }
    }

    static void hold(int key, long ms) throws Exception {
        // Looked up on every call because the display belongs to the MIDlet that is current now.
        DisplayAccess display = MIDletBridge.getMIDletAccess((MIDlet) app).getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(ms);
        display.keyReleased(key);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void until(Check condition, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.holds()) {
            // The condition is checked at least once before the timeout can fire, then polled
            // every 20 ms.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
