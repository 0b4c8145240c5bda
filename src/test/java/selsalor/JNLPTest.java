/*
 * Starts JNLP.main against a loopback HTTP server that serves stubs/Data, with user.dir pointed at
 * a temporary folder, and checks that the data lands under .Selsalor_data/Data. It then checks
 * that a later start asks whether to skip: Yes keeps the files already there, and No fetches them
 * again. The server, user.dir and the selsalor.data_url property are shared state, and close
 * restores or stops them after each run.
 */
package selsalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JNLPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String[] FILES = {"aglient_44k.txt", "refseq_hg19.tx", "demo/ctrl1.txt", "demo/ctrl2.txt", "demo/ctrl3.txt",
        "demo/expr1.txt", "demo/expr2.txt", "demo/expr3.txt", "demo/RNAseq_example.txt"};
    /**
     * Captured when the instance is created, before the test changes the property. It is used both
     * to restore user.dir and to locate stubs/Data.
     */
    final String user_dir = System.getProperty("user.dir");
    HttpServer server;

    @After
    public void close() throws Exception {
        System.setProperty("user.dir", user_dir);
        // Stops whichever server the last serve call started.
        server.stop(0);
        gui.close_windows();
    }

    /** Serves stubs/Data on a loopback port and points selsalor.data_url at it. */
    void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the data URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/Data in the real working folder, not the
            // temporary one.
            byte[] body = Files.readAllBytes(Path.of(user_dir, "stubs/Data", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("selsalor.data_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    Selsalor restart_and_answer(int answer) throws Exception {
        // JNLP.main runs on its own thread so the test thread stays free to find the skip question
        // and answer it.
        new Thread(() -> JNLP.main(new String[0])).start();
        JOptionPane question = gui.await(() -> gui.find(JOptionPane.class));
        assertTrue(question.getMessage().toString().contains("Do you want skip?"));
        gui.edt(() -> {
            // Setting the option pane's value is what closes its dialog and hands the answer back.
            question.setValue(answer);
            return null;
        });
        return gui.await(gui::window);
    }

    @Test(timeout = 120000)
    public void downloads_demo_data_then_asks_before_downloading_again() throws Exception {
        serve();
        System.setProperty("user.dir", tmp.getRoot().getPath());
        Path data = tmp.getRoot().toPath().resolve(".Selsalor_data");
        // Called directly because the data folder is still absent on this first start.
        JNLP.main(new String[0]);
        Selsalor window = gui.await(gui::window);
        assertEquals(data.toString(), window.tx_dir);
        for (String file : FILES) {
            assertArrayEquals(file, Files.readAllBytes(Path.of(user_dir, "stubs/Data", file)),
                    Files.readAllBytes(data.resolve("Data").resolve(file)));
        }
        gui.close_windows();

        // Yes skips the download: with the server gone, the window still opens on the data
        server.stop(0);
        // Overwriting a downloaded file makes any fresh download detectable.
        Path probes = data.resolve("Data/aglient_44k.txt");
        Files.writeString(probes, "changed");
        restart_and_answer(JOptionPane.YES_OPTION);
        assertEquals("changed", Files.readString(probes));
        gui.close_windows();

        // No deletes the data and downloads it again
        serve();
        // serve has just pointed selsalor.data_url at the new server's port.
        restart_and_answer(JOptionPane.NO_OPTION);
        assertArrayEquals(Files.readAllBytes(Path.of(user_dir, "stubs/Data/aglient_44k.txt")), Files.readAllBytes(probes));
    }
}
