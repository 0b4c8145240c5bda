/*
 * Drives the Selsalor window through the gui helpers: startup via standalone and switching the
 * data type, picking files with the chooser buttons, building the matrix from microarray demo
 * files or from BAM files, and running submit. generated_table.txt, normalized_data.txt and
 * result.txt are read from the working folder, so each test deletes them first; otherwise a stale
 * file could satisfy an assertion. Selsalor.libraryType is static and survives between tests,
 * which is why the RNA-seq test sets it itself.
 */
package selsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import readCounting.readCounting_2Test;

public class SelsalorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The path is absolute so it can be compared with the paths the window writes into its text
     * areas.
     */
    static final File DEMO = new File("stubs/Data/demo").getAbsoluteFile();

    @After
    public void close() throws Exception {
        gui.close_windows();
    }

    static Selsalor open(String tx_dir) throws Exception {
        // Both construction and showing go through the event thread, where Swing components are
        // meant to be created and changed.
        Selsalor window = gui.edt(() -> new Selsalor(tx_dir));
        gui.edt(() -> {
            window.setVisible(true);
            return null;
        });
        return window;
    }

    @Test
    public void standalone_opens_window_and_data_type_switches() throws Exception {
        // The argument is expected to become the static Selsalor.libraryType. The annotation field
        // should start at Data/aglient_44k.txt under the working folder.
        standalone.main(new String[] {"fr-secondstrand"});
        Selsalor window = gui.await(gui::window);
        String folder = new File("").getAbsolutePath();
        assertEquals("fr-secondstrand", Selsalor.libraryType);
        assertEquals(folder + "/Data/aglient_44k.txt", window.jTextField1.getText());
        // The text areas are filled and the buttons enabled first, so the switch to index 1 can be
        // seen clearing the areas and disabling both buttons.
        gui.edt(() -> {
            for (JTextArea area : new JTextArea[] {window.jTextArea1, window.jTextArea2, window.jTextArea3, window.jTextArea4}) {
                area.setText("x");
            }
            window.jButton40.setEnabled(true);
            window.jButton5.setEnabled(true);
            window.jComboBox1.setSelectedIndex(1);
            return null;
        });
        // Index 1 is expected to relabel the buttons for transcript annotation and BAM input and
        // to point the annotation field at refseq_hg19.tx.
        assertEquals("transcript annotation", window.jButton1.getText());
        assertEquals("Ctrl  idxed  bam  files", window.jButton2.getText());
        assertEquals(folder + "/Data/refseq_hg19.tx", window.jTextField1.getText());
        assertEquals("", window.jTextArea1.getText() + window.jTextArea2.getText() + window.jTextArea3.getText() + window.jTextArea4.getText());
        assertFalse(window.jButton40.isEnabled() || window.jButton5.isEnabled());
        gui.edt(() -> {
            // Switching back should restore the probe annotation path.
            window.jComboBox1.setSelectedIndex(0);
            return null;
        });
        assertEquals(folder + "/Data/aglient_44k.txt", window.jTextField1.getText());
    }

    @Test
    public void buttons_pick_annotation_data_files_and_matrix() throws Exception {
        Selsalor window = open(tmp.getRoot().getPath());
        File annotation = new File("stubs/Data/aglient_44k.txt").getAbsoluteFile();
        gui.choose(window.jButton1, annotation);
        assertEquals(annotation.getPath(), window.jTextField1.getText());

        // The chosen files are listed one per line in jTextArea1. jButton40 stays disabled until
        // expression files are chosen as well.
        gui.choose(window.jButton2, new File(DEMO, "ctrl1.txt"), new File(DEMO, "ctrl2.txt"));
        assertEquals(DEMO + "/ctrl1.txt\n" + DEMO + "/ctrl2.txt", window.jTextArea1.getText());
        assertFalse(window.jButton40.isEnabled());
        gui.choose(window.jButton3, new File(DEMO, "expr1.txt"), new File(DEMO, "expr2.txt"));
        assertEquals(DEMO + "/expr1.txt\n" + DEMO + "/expr2.txt", window.jTextArea2.getText());
        assertTrue(window.jButton40.isEnabled());

        File table = new File(DEMO, "RNAseq_example.txt");
        // jButton41 is expected to load the table file into jTextArea3 unchanged and enable
        // jButton5.
        gui.choose(window.jButton41, table);
        assertEquals(Files.readString(table.toPath()), window.jTextArea3.getText());
        assertTrue(window.jButton5.isEnabled());
    }

    @Test
    public void microarray_matrix_from_demo_data() throws Exception {
        Selsalor window = open(new File("stubs").getAbsolutePath());
        Files.deleteIfExists(Path.of("generated_table.txt"));
        gui.edt(() -> {
            window.jTextArea1.setText(DEMO + "/ctrl1.txt\n" + DEMO + "/ctrl2.txt\n" + DEMO + "/ctrl3.txt");
            window.jTextArea2.setText(DEMO + "/expr1.txt\n" + DEMO + "/expr2.txt\n" + DEMO + "/expr3.txt");
            window.generator_table();
            return null;
        });
        String table = window.jTextArea3.getText();
        // The header uses lower-case "ctrl" for the first control column, then "Ctrl" for each
        // other control and "Expr" for each expression column. This is the layout
        // output_normalized_data writes.
        assertTrue(table.startsWith("ctrl\tCtrl\tCtrl\tExpr\tExpr\tExpr\n"));
        assertTrue(table.contains("\nA_23_P010174(NM_000546,TP53)\t140.25\t128.49\t136.29\t1158.39\t1100.43\t1080.54\n"));
        assertTrue(table.contains("\nA_23_P010507(N/A)\t4720.38\t4732.48\t4807.45\t4765.34\t5613.69\t5008.74\n"));
        // 23 lines means the header plus 22 rows, since split drops the trailing empty string.
        assertEquals(23, table.split("\n").length);
        assertEquals(table, Files.readString(Path.of("generated_table.txt")));
    }

    @Test
    public void rnaseq_matrix_from_bam_files() throws Exception {
        // The expected counts need strand to be ignored. Under fr-secondstrand, for example, G1's
        // reverse read 1021 would be dropped.
        Selsalor.libraryType = "fr-unstranded";
        File annotation = tmp.newFile("genes.tx");
        Files.writeString(annotation.toPath(), "G1\tNM_1\tchr1\t+\t1000\t1100\t1000\t1100\t1\t1000,\t1100,\n"
                + "G2\tNM_2\tchr1\t-\t3000\t3100\t3000\t3100\t1\t3000,\t3100,\n");
        // G1 covers bases 1001 to 1100 and G2 covers 3001 to 3100. The control therefore has 2
        // reads on G1 and 1 on G2, and the expression file has 0 and 3, which gives the
        // one-column-per-condition table below.
        File ctrl = readCounting_2Test.write_bam(tmp.newFile("ctrl.bam"), "1011 10M 0", "1021 10M 16", "3011 10M 0");
        File expr = readCounting_2Test.write_bam(tmp.newFile("expr.bam"), "3011 10M 0", "3021 10M 0", "3031 10M 16");
        Selsalor window = open(tmp.getRoot().getPath());
        Files.deleteIfExists(Path.of("generated_table.txt"));
        gui.edt(() -> {
            window.jComboBox1.setSelectedIndex(1);
            window.jTextField1.setText(annotation.getPath());
            window.jTextArea1.setText(ctrl.getPath());
            window.jTextArea2.setText(expr.getPath());
            window.generator_table();
            return null;
        });
        assertEquals("ctrl\tExpr\nG1\t2\t0\nG2\t1\t3\n", window.jTextArea3.getText());
        assertEquals(window.jTextArea3.getText(), Files.readString(Path.of("generated_table.txt")));
    }

    @Test
    public void submit_runs_the_analysis() throws Exception {
        Selsalor window = open(tmp.getRoot().getPath());
        Files.deleteIfExists(Path.of("normalized_data.txt"));
        Files.deleteIfExists(Path.of("result.txt"));
        gui.edt(() -> {
            // g3 moves from about 50 to about 800 while the other rows barely change, so it should
            // get the smallest p-value.
            window.jTextArea3.setText("ctrl\tCtrl\tExpr\tExpr\ng1\t100\t110\t105\t95\ng2\t200\t190\t210\t205\n"
                    + "g3\t50\t55\t800\t820\ng4\t400\t420\t390\t410\n");
            window.submit();
            return null;
        });
        // Five lines are the header plus one row per gene.
        String[] lines = window.jTextArea4.getText().split("\n");
        assertEquals(5, lines.length);
        String smallest = null;
        double smallest_p = 2;
        for (int i = 1; i < lines.length; i++) {
            String[] strarray = lines[i].split("\t");
            // Column 4 holds the p-value in the name, ctrl_mean, expr_mean, t, p_value layout.
            if (Double.parseDouble(strarray[4]) < smallest_p) {
                smallest_p = Double.parseDouble(strarray[4]);
                smallest = strarray[0];
            }
        }
        assertEquals("g3", smallest);
        assertTrue(Files.readString(Path.of("normalized_data.txt")).startsWith("ctrl\tCtrl\tExpr\tExpr\ng1\t"));
        // Six lines are the background-variance note, the column header and four gene rows.
        assertEquals(6, Files.readAllLines(Path.of("result.txt")).size());
    }
}
