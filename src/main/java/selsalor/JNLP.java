/*
 * Fetches the demo data files into a local .Selsalor_data folder before opening the Selsalor
 * window, or opens it right away when usable data is already there. main asks
 * need_download_data_and_remove_existing_folder whether to download, which also sets the shared
 * static data_folder. It then creates the folder tree and builds a JNLP, whose constructor shows a
 * small progress window and starts a Task. The Task saves each file under data_folder/Data/ on a
 * background thread, feeds the bar through propertyChange, and in done either calls start_genome
 * or reports failure.
 */
package selsalor;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class JNLP extends JFrame implements PropertyChangeListener {

    static JFrame genomeFrame;
    static String JavaVersion = "1.7.0_23";
    JFrame jFrame;
    JProgressBar bar;
    static String data_folder;
    boolean download_success = false;
    JLabel jlabel;
    /**
     * The label and bar are assigned inside the anonymous frame's initializer, so both exist
     * before the Task starts and first touches them.
     */
    JNLP() {
        jFrame = new JFrame() {
            {
                setUndecorated(true);
                setLayout(new MigLayout("", "[grow]"));
                setTitle("process bar");
                jlabel = new JLabel("Downloading demo data");
                add(jlabel);
                bar = new JProgressBar();
                add(bar);
                pack();
                //center the jframe on screen
                setLocationRelativeTo(null);
                //keep the progress window above all others
                setAlwaysOnTop(true);
                setVisible(true);
            }
        };
        try {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final String[] filenames = {
                "aglient_44k.txt",
                "refseq_hg19.tx",
                "demo/ctrl1.txt",
                "demo/ctrl2.txt",
                "demo/ctrl3.txt",
                "demo/expr1.txt",
                "demo/expr2.txt",
                "demo/expr3.txt",
                "demo/RNAseq_example.txt"
            };
            Task task = new Task(filenames);
            task.addPropertyChangeListener(this);
            task.execute();
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // SwingWorker fires "progress" events on the event thread with values already clamped to
        // 0..100, so the bar can be updated directly.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            bar.setValue(progress);
        }
    }

    /**
     * Downloads the listed files in order; the bar is reset to 0 for each file, so it shows
     * per-file progress, not overall progress.
     */
    class Task extends SwingWorker<Void, Void> {

        String[] filenames;

        public Task(String[] filenames) {
            this.filenames = new String[filenames.length];
            this.filenames = Arrays.copyOf(filenames, filenames.length);
        }

        @Override
        public Void doInBackground() {
            try {
                boolean all_ok = true;
                // A failed file does not stop the loop; the remaining files are still tried and
                // all_ok only records that something failed.
                for (int i = 0; i < filenames.length; i++) {
                    if (!"success".equals(transfer_file(data_folder + "/Data/", filenames[i]))) {
                        all_ok = false;
                    }
                }
                // done reads this flag, and SwingWorker runs done only after doInBackground has
                // returned, so it sees the final value.
                download_success = all_ok;
            } catch (Exception ex) {
                download_success = false;
                System.err.println("error in transfer_file: " + ex.toString());
            }
            return null;
        }

        @Override
        public void done() {
            // Runs on the event thread: the progress window closes first, then either the main
            // window opens or a failure dialog appears.
            jFrame.dispose();
            setCursor(null);
            if (download_success) {
                start_genome();
            } else {
                JOptionPane.showMessageDialog(null, "download failed");
            }
        }

        /**
         * Returns the string "success" or "failure", which doInBackground compares against; I/O
         * errors are printed rather than thrown.
         */
        private String transfer_file(String local_path, String filename) {
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                int blockSize = 80 * 1024;
                byte[] buffer = new byte[blockSize];
                // The server base can be overridden with the selsalor.data_url system property;
                // the file name, including any demo/ prefix, is appended to it.
                URL url = new URL(System.getProperty("selsalor.data_url", "http://data.research-centre.example/RNAseq/selsalor/Data/") + filename);
                URLConnection connection = url.openConnection();
                // Sizes are counted in 80 KB blocks; e.g. a 819200-byte file is 10 blocks, and
                // after 409600 bytes finished_size is 5, giving a ratio of 50.
                double fileSize = (double) connection.getContentLength() / blockSize;
                inputStream = new BufferedInputStream(connection.getInputStream(), blockSize);
                File f = new File(local_path + "/" + filename);
                double finished_size = 0;
                outputStream = new BufferedOutputStream(new FileOutputStream(f));
                jlabel.setText(filename);
                setProgress(0);
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != - 1) {
                    outputStream.write(buffer, 0, bytesRead);
                    finished_size += (double) bytesRead / blockSize;
                    int ratio = (int) ((finished_size / fileSize) * 100);
                    // When the server reports no length, getContentLength gives -1, the ratio
                    // comes out negative, and this clamping keeps it at 0.
                    if(ratio > 100){
                        ratio = 100;
                    }
                    if(ratio < 0){
                        ratio = 0;
                    }
                    setProgress(ratio);
                }
                inputStream.close();
                outputStream.close();
                return "success";
            } catch (IOException ex) {
                System.err.println(ex.toString());
                return "failure";
            } finally {
                // Also runs after a normal return, so the streams may be closed a second time.
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException ex) {
                    System.err.println(ex.toString());
                }
            }
        }
    }

    /**
     * Deletes depth-first, returning true when the path does not exist and false for null or a
     * plain file; it stops at the first entry it cannot delete, leaving the rest in place.
     */
    public static boolean removeDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        if (!directory.exists()) {
            return true;
        }
        if (!directory.isDirectory()) {
            return false;
        }
        String[] list = directory.list();
        // File.list() returns null if the directory cannot be read.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File entry = new File(directory, list[i]);
                if (entry.isDirectory()) {
                    if (!removeDirectory(entry)) {
                        return false;
                    }
                } else if (!entry.delete()) {
                    return false;
                }
            }
        }
        return directory.delete();
    }

    /**
     * Returns true when a fresh download is needed and, in every such case, first deletes any
     * existing data folder. Data older than the fixed cutoff is replaced without asking; newer
     * data is kept unless the user answers No.
     */
    private static boolean need_download_data_and_remove_existing_folder() {
        try {
            
            data_folder = System.getProperty("user.dir").replace("\\", "/") + "/.Selsalor_data";
            if (!new File(data_folder).exists()) {
                return true;
            }
            if (new File(data_folder + "/Data").exists()) {

                Date createdDate = new Date(new File(data_folder + "/Data").lastModified());
                Date revisedDate = new SimpleDateFormat("dd/MM/yyyy").parse("29/10/2014");
                if (createdDate.before(revisedDate)) {
                    removeDirectory(new File(data_folder));
                    return true;
                } else {
                    //check if user want to re-download 
                    int response = JOptionPane.showConfirmDialog(null,
                            "The initial files have been downloaded\n Do you want skip?",
                            "Confirm", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    // Only an explicit No triggers a re-download; Yes or closing the dialog keeps
                    // the existing data.
                    if (response == JOptionPane.NO_OPTION) {
                        removeDirectory(new File(data_folder));
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                // The folder exists but has no Data subfolder, so it is treated as incomplete and
                // rebuilt.
                removeDirectory(new File(data_folder));
                return true;
            }

        } catch (ParseException ex) {
            return false;
        }
    }

    public static void main(String[] args) {
        if (need_download_data_and_remove_existing_folder()) {

            // If the folder cannot be made in the working directory, it falls back to the home
            // directory; data_folder is updated so the download and start_genome use the new
            // place.
            if (!new File(data_folder).mkdir()) {
                data_folder = System.getProperty("user.home").replace("\\", "/") + "/.Selsalor_data";
                new File(data_folder).mkdir();
            }
            create_sub_folder();
            new JNLP();

        } else {
            start_genome();
        }
    }

    /**
     * Data/demo must exist before the download, because the output streams do not create parent
     * folders.
     */
    private static void create_sub_folder() {
        String new_folder = data_folder + "/Data/";
        if (!new File(new_folder).exists()) {
            new File(new_folder).mkdir();
        }
        new_folder = data_folder + "/Data/demo/";
        if (!new File(new_folder).exists()) {
            new File(new_folder).mkdir();
        }
    }

    /**
     * Called either straight from main or from Task.done after a successful download; failures to
     * build the window are only logged.
     */
    static void start_genome() {
        try {
            JFrame frame = new Selsalor(data_folder); //absolute path
            frame.setVisible(true);
        } catch (Exception ex) {
            Logger.getLogger(Selsalor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
