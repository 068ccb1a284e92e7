package com.cymevia.aliboxing3d;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator's headless mode, in this JVM, as the host starts it, and reaches its
 * classes through the MIDlet's own class loader (the one that finds the game's resources).
 */
final class Game {
    static ClassLoader loader;
    static Object app;

    static synchronized void start() throws Exception {
        if (app != null) return;
        Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", System.getProperty("midlet.jar")}));
        host.setDaemon(true);
        host.start();
        until(() -> MIDletBridge.getCurrentMIDlet() != null
            && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.cymevia.aliboxing3d.App"), 30000);
        app = MIDletBridge.getCurrentMIDlet();
        loader = app.getClass().getClassLoader();
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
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
        Class<?> t = f.getType();
        if (value instanceof Integer && t != int.class) value = t == byte.class ? (Object) ((Integer) value).byteValue() : value;
        f.set(target instanceof String ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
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
        until(() -> {
            try {
                return screen.equals(screen());
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        return layer();
    }

    /** Presses and releases each key as a user would, letting the game run a few frames in between. */
    static void press(int... keys) throws Exception {
        Object canvas = get(app, "canvas");
        for (int key : keys) {
            call(canvas, "keyPressed", key);
            Thread.sleep(120);
            call(canvas, "keyReleased", key);
            Thread.sleep(120);
        }
    }

    static void until(BooleanSupplier condition, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
