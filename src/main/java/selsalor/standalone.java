/*
 * Opens the Selsalor window directly, using the working directory as its data path and an optional
 * first argument as Selsalor.libraryType.
 */
package selsalor;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class standalone{
    public static void main(String[] args){
        if (args.length > 0) {
            Selsalor.libraryType = args[0];
        }

        try {
            String tx_dir = new File(".").getAbsolutePath();
            // The absolute path of "." ends in a separator plus a dot, so dropping the last two
            // characters leaves the working directory itself.
            tx_dir = tx_dir.substring( 0, tx_dir.length() - 2);
            JFrame frame = new Selsalor(tx_dir); //absolute path
            frame.setVisible(true);
        } catch (Exception ex) {
            Logger.getLogger(Selsalor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
