/*
 * Test helpers that read and change Swing state only through edt, which runs a Callable on the
 * event thread and hands back its result. await polls such a probe until it returns something
 * other than null. find searches the showing windows depth-first for a component of a given type.
 * choose combines these to answer the file chooser that a button click opens.
 */
package selsalor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing windows of the tests: runs code on the event thread, waits for a window or
 * component to show, and answers the file chooser that a button opens.
 */
final class gui {

    static <T> T edt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // Must not be called from the event thread itself, because invokeAndWait refuses that
        // case.
        SwingUtilities.invokeAndWait(future);
        // An exception thrown by the task surfaces here wrapped in an ExecutionException.
        return future.get();
    }

    static <T> T await(Callable<T> probe) throws Exception {
        // 300 tries, 100 ms apart, give the roughly 30 s named in the error.
        for (int i = 0; i < 300; i++) {
            T found = edt(probe);
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing showed up in 30 s");
    }

    static Selsalor window() {
        for (Frame frame : Frame.getFrames()) {
            // Disposed frames are still listed by getFrames, so only a visible Selsalor counts.
            if (frame instanceof Selsalor && frame.isVisible()) {
                return (Selsalor) frame;
            }
        }
        return null;
    }

    static void close_windows() throws Exception {
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    static <T extends Component> T find(Class<T> type) {
        for (Window window : Window.getWindows()) {
            // Skipping windows that are not showing keeps dialogs disposed in earlier steps from
            // being found.
            T found = window.isShowing() ? find(type, window) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Class<T> type, Component component) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button, picks the files in the chooser it opens, approves, and waits for the click to finish. */
    static void choose(JButton button, File... files) throws Exception {
        // invokeLater is used because the modal chooser blocks the click until it is approved, and
        // waiting on it here would stall the test thread.
        SwingUtilities.invokeLater(button::doClick);
        JFileChooser chooser = await(() -> find(JFileChooser.class));
        edt(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
            return null;
        });
        // This empty task runs only after the queued events ahead of it, including the rest of the
        // click handler once the chooser returns.
        edt(() -> null);
    }
}
