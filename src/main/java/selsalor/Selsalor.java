package selsalor;

import cyber_tp.expression_dat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import readCounting.readCounting_2;

public class Selsalor extends JFrame implements PropertyChangeListener {

    JComboBox jComboBox1 = new JComboBox<>();
    JComboBox combo = new JComboBox<>();
    JButton jButton1;
    JButton jButton2;
    JButton jButton3;
    JButton jButton40;
    JButton jButton41;
    JButton jButton5;
    JTextField jTextField1;
    JTextArea jTextArea1;
    JTextArea jTextArea2;
    JTextArea jTextArea3;
    JTextArea jTextArea4;
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JScrollPane jScrollPane3;
    JScrollPane jScrollPane4;
    String tx_dir;
    String data_dir;
    String table_dir;
    static String libraryType = "fr-unstranded";
    String annotation_extension;
    String default_annotation_file;
    String annotation_label_name;
    String data_extension;
    String data_label_name;
    
    public Selsalor(String tx_dir) {
        this.tx_dir = tx_dir;
        this.data_dir = tx_dir;
        this.table_dir = tx_dir;
        // Setup the display
        InitComponent();
    }

    private void InitComponent() {
        setSize(900, 500);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel jPanel1 = new canvas();
        Box vbox1 = Box.createVerticalBox();

        // label title
        JLabel jLable0 = new JLabel("Cyber-TPlus: Differential expression Analysing RNA read counts using Bayesian estimation");
        jLable0.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        Box hbox00 = Box.createHorizontalBox();

        jComboBox1.addItem("microarray");
        jComboBox1.addItem("RNASeq");
        this.data_label_name = "microarray";
        this.data_extension="txt";
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Index 0 is microarray and index 1 is RNASeq. generator_table branches on the
                // same index. Switching type clears all four text areas and disables the matrix
                // and submit buttons, so data of the old type cannot be submitted.
                if(jComboBox1.getSelectedIndex() == 0) {
                    annotation_label_name = "probe annotation  file";
                    annotation_extension = ".txt";
                    default_annotation_file = "aglient_44k.txt";
                    data_extension = "txt";
                    data_label_name = "microarray";
                } else {
                    annotation_label_name = "transcript annotation";
                    annotation_extension = ".tx";
                    default_annotation_file = "refseq_hg19.tx";
                    data_extension = "bam";
                    data_label_name = "idxed  bam";
                }
                jButton1.setText(annotation_label_name);
                jButton2.setText("Ctrl  " + data_label_name +  "  files");
                jButton3.setText("Expr " + data_label_name + " files");
                jTextArea1.setText("");
                jTextArea2.setText("");
                jTextArea3.setText("");
                jTextArea4.setText("");
                jButton40.setEnabled(false);
                jButton5.setEnabled(false);
                // The default annotation is expected under "<tx_dir>/Data/". Backslashes become
                // forward slashes so the path has one separator style.
                jTextField1.setText(tx_dir.replace("\\", "/") + "/Data/" + default_annotation_file);
            }
        });
        hbox00.add(jLable0);
        hbox00.add(Box.createHorizontalStrut(50));
        hbox00.add(jComboBox1);
        vbox1.add(hbox00);
        vbox1.add(Box.createVerticalStrut(10));

        Box hbox0 = Box.createHorizontalBox();
        annotation_label_name = "probe annotation  file";
        // Before the first combo change the extension has no leading dot. The filter then matches
        // any name ending in "txt", not only ".txt".
        annotation_extension = "txt";
        default_annotation_file = "aglient_44k.txt";
        jButton1 = new JButton(annotation_label_name);
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser jfc = new JFileChooser();
                jfc.setCurrentDirectory(new File(tx_dir));
                // 设置过滤器
                jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        return (f.getName().toLowerCase().endsWith(annotation_extension)) || f.isDirectory();
                    }
                    public String getDescription() {
                        return annotation_extension;
                    }
                });
                int returnVal = jfc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = jfc.getSelectedFile();
                    // The field shows the picked file's own path; tx_dir stays the start folder.
                    jTextField1.setText(file.getPath().replace("\\", "/"));
                }
            }
        });
        jTextField1 =new JTextField(tx_dir.replace("\\", "/") + "/Data/" + default_annotation_file,10);
        hbox0.add(jButton1);
        hbox0.add(Box.createHorizontalStrut(5));
        hbox0.add(jTextField1);
        vbox1.add(hbox0);

        Box hbox1 = Box.createHorizontalBox();
        jButton2 = new JButton("Ctrl  " + data_label_name +  "  files");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser jfc = new JFileChooser();
                jfc.setMultiSelectionEnabled(true);
                jfc.setCurrentDirectory(new File(data_dir));
                jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        return (f.getName().toLowerCase().endsWith(data_extension)) || f.isDirectory();
                    }
                    public String getDescription() {
                        return data_extension;
                    }
                });
                int returnVal = jfc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file[] = jfc.getSelectedFiles();

                    // New selections are appended to the existing list with one path per line, so
                    // picking the same file twice lists it twice.
                    String text  = jTextArea1.getText();
                    if(!text.isEmpty()) {
                        text += "\n";
                    }
                    for(int file_no=0; file_no<file.length; file_no++) {
                        data_dir = file[file_no].getParent();
                        text += data_dir.replace("\\", "/") + "/" + file[file_no].getName();
                        if(file_no < file.length-1) {
                            text += "\n";
                        }
                    }
                    jTextArea1.setText(text);
                    jTextArea1.setCaretPosition(0);
                    jTextArea1.moveCaretPosition(0);
                    // The matrix button turns on only once both the control and expression lists
                    // are non-empty.
                    if(!jTextArea2.getText().isEmpty())
                    {
                        jButton40.setEnabled(true);
                    }
                }
            }
        });
        jTextArea1 = new JTextArea("");
        jScrollPane1 = new JScrollPane(jTextArea1);
        jScrollPane1.setPreferredSize(new Dimension(100, 100));
        hbox1.add(jButton2);
        hbox1.add(Box.createHorizontalStrut(5));
        hbox1.add(jScrollPane1);
        vbox1.add(Box.createVerticalStrut(10));
        vbox1.add(hbox1);

        Box hbox2 = Box.createHorizontalBox();
        jButton3 = new JButton("Expr " + data_label_name + " files");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser jfc = new JFileChooser();
                jfc.setMultiSelectionEnabled(true);
                jfc.setCurrentDirectory(new File(data_dir));
                jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        return (f.getName().toLowerCase().endsWith(data_extension)) || f.isDirectory();
                    }
                    public String getDescription() {
                        return data_extension;
                    }
                });
                int returnVal = jfc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file[] = jfc.getSelectedFiles();
                    String text = jTextArea2.getText();
                    if(!text.isEmpty()) {
                        text += "\n";
                    }
                    for(int file_no=0; file_no<file.length; file_no++) {
                        data_dir = file[file_no].getParent();
                        text += data_dir.replace("\\", "/") + "/" + file[file_no].getName();
                        if(file_no < file.length-1) {
                            text += "\n";
                        }
                    }
                    jTextArea2.setText(text);
                    jTextArea2.setCaretPosition(0);
                    if(!jTextArea1.getText().isEmpty()) {
                        jButton40.setEnabled(true);
                    }
                }
            }
        });
        jTextArea2 = new JTextArea("");
        jScrollPane2 = new JScrollPane(jTextArea2);
        jScrollPane2.setPreferredSize(new Dimension(100, 100));
        hbox2.add(jButton3);
        hbox2.add(Box.createHorizontalStrut(5));
        hbox2.add(jScrollPane2);
        vbox1.add(Box.createVerticalStrut(10));
        vbox1.add(hbox2);

        Box vbox2 = Box.createVerticalBox();
        jButton40 = new JButton("     generate matrix    ");
        jButton40.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generator_table();
                jButton5.setEnabled(true);
            }
        });
        jButton40.setEnabled(false);
        jButton41 = new JButton("        load    matrix       ");
        jButton41.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser jfc = new JFileChooser();
                jfc.setCurrentDirectory(new File(table_dir));
                jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        return (f.getName().toLowerCase().endsWith(".txt")) || f.isDirectory();
                    }
                    public String getDescription() {
                        return "txt Files";
                    }
                });
                int returnVal = jfc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = jfc.getSelectedFile();
                    table_dir = file.getParent();
                    String display_string = "";
                    String filename = table_dir.replace("\\", "/") + "/" + file.getName();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(filename));
                        String line = br.readLine();
                        // If the file is empty, readLine returns null and the text shows "null".
                        // The reader is not closed if an exception is thrown part-way.
                        display_string = line + "\n";
                        while((line = br.readLine()) != null) {
                            display_string += line+ "\n";
                        }
                        br.close();
                        jTextArea3.setText(display_string);
                        jTextArea3.setCaretPosition(0);
                        jButton5.setEnabled(true);
                    } catch (IOException ex) {
                        Logger.getLogger(Selsalor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        vbox2.add(jButton40);
        vbox2.add(new JLabel("                  or"));
        vbox2.add(jButton41);

        Box hbox3 = Box.createHorizontalBox();
        jTextArea3 = new JTextArea("");
        jScrollPane3 = new JScrollPane(jTextArea3);
        jScrollPane3.setPreferredSize(new Dimension(100, 100));
        hbox3.add(vbox2);
        hbox3.add(Box.createHorizontalStrut(5));
        hbox3.add(jScrollPane3);
        vbox1.add(Box.createVerticalStrut(10));
        vbox1.add(hbox3);

        Box hbox4 = Box.createHorizontalBox();
        jButton5 = new JButton(" submit for Analysis  ");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submit();
            }
        });
        jButton5.setEnabled(false);
        jTextArea4 = new JTextArea("");
        jScrollPane4 = new JScrollPane(jTextArea4);
        jScrollPane4.setPreferredSize(new Dimension(100, 100));
        hbox4.add(jButton5);
        hbox4.add(Box.createHorizontalStrut(5));
        hbox4.add(jScrollPane4);
        vbox1.add(Box.createVerticalStrut(10));
        vbox1.add(hbox4);
        vbox1.add(Box.createVerticalStrut(10));

        jPanel1.add(vbox1, BorderLayout.WEST);
        this.add(jPanel1);
    }

    void submit()
    {
      // The matrix text is parsed back from jTextArea3, so whatever was generated, loaded or
      // hand-edited there is what gets analysed. Line 0 is the header; every later line is one
      // row.
      String lines[] = jTextArea3.getText().split("\\n");
      // Only header cells equal to "ctrl" or "expr", ignoring case, are counted. The generated
      // header is "ctrl\tCtrl\tExpr", which gives numCtrl = 2 and numExpr = 1. A row label in the
      // header cell would not count as either.
      String[] strarray = lines[0].split("\t");
      int numCtrl = 0;
      int numExpr = 0;
      for(int i=0; i<strarray.length; i++)
      {
          if(strarray[i].equalsIgnoreCase("ctrl")) {
              numCtrl++;
          }
          if(strarray[i].equalsIgnoreCase("expr")) {
              numExpr++;
          }
      }
      // One matrix row per data line, so a trailing empty line would add an all-zero row. A data
      // row with more values than numCtrl + numExpr overflows the row and throws
      // ArrayIndexOutOfBoundsException.
      double matrix[][] = new double[lines.length-1][numCtrl+numExpr];
      ArrayList<String> row_names = new ArrayList<String>();
      for(int i=1; i<lines.length; i++) {
          strarray = lines[i].split("\t");
          // The first cell of each row is its name. For microarray tables that is "probe(symbol)",
          // as built by display_jTextArea3_microarray.
          row_names.add(strarray[0]);
          if(strarray[0].contains("A_14_P108963"))
          {
              int debug=0;
          }
          for(int j=1;j<strarray.length; j++)
          {
              // Column j of the text goes to column j-1, because column 0 is the row name. A
              // non-numeric cell throws NumberFormatException and stops the whole analysis.
              matrix[i-1][j-1] = Double.parseDouble(strarray[j]);
          }
      }
      // The columns must hold all control samples first and then all expression samples. The
      // header counts only give how many of each there are, not where they sit.
      expression_dat expression_dat1 = new expression_dat(matrix, row_names,101,10,numCtrl,numExpr);
      // The calls run in this order: normalise, then background variance, then the t-test, then
      // the output files. newMethod is passed to both the variance estimate and the file writer,
      // so the two use the same setting.
      expression_dat1.normalization();
      boolean newMethod=true;
      expression_dat1.estimate_background_variance(newMethod);
      expression_dat1.ttest();
      jTextArea4.setText(expression_dat1.get_result().toString());
      expression_dat1.output_normalized_data("normalized_data.txt");
      expression_dat1.write_output_file("result", newMethod);
    }
    
    /**
     * Builds the sample-by-row matrix in jTextArea3 for the selected data type, then saves that
     * text exactly as shown.
     */
    void generator_table() {
        if(jComboBox1.getSelectedIndex() == 0) {
            generator_table_for_microarray();
        }
        else {
            generator_table_for_RNASeq();
        }
        try {
            // The table goes to a fixed relative file, so it is written in the working directory
            // and overwrites any earlier generated_table.txt.
            BufferedWriter bw = new BufferedWriter(new FileWriter("generated_table.txt"));
            bw.write(jTextArea3.getText());
            bw.close();
        } catch(IOException ex) {
            Logger.getLogger(Selsalor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Maps probe name to "TargetID,symbol", or to only one of the two parts. The header columns
     * are matched by case-insensitive substring, so a header like "ProbeName" matches "probe".
     * When a name matches twice, the first column is kept and a message goes to stderr.
     */
    TreeMap<String,String> read_microarray_annotation(String annotation_filename)
    {
        TreeMap<String,String> probeID_geneSymbol = new TreeMap<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(annotation_filename));
            // read data header
            String line = br.readLine();
            String[] strarray = line.split("\t");
            int probe_col=-1;
            int geneSymbol_col=-1;
            int TargetID_col=-1;
            int controlType_col=-1;
            for(int i=0;i<strarray.length;i++)
            {
                if(strarray[i].toLowerCase().contains("probe"))
                {
                    if(probe_col> -1){
                        System.err.println(annotation_filename + " has two columns for probe name");
                    }
                    else
                    {
                        probe_col=i;
                    }
                }
                if(strarray[i].toLowerCase().contains("targetid"))
                {
                    if(TargetID_col> -1){
                        System.err.println(annotation_filename + " has two columns for targetID");
                    }
                    else
                    {
                        TargetID_col=i;
                    }
                }
                if(strarray[i].toLowerCase().contains("symbol"))
                {
                    if(geneSymbol_col> -1){
                        System.err.println(annotation_filename + " has two columns for gene symbol");
                    }
                    else
                    {
                        geneSymbol_col=i;
                    }
                }
                if(strarray[i].toLowerCase().contains("controltype"))
                {
                    if(controlType_col> -1){
                        System.err.println(annotation_filename + " has two columns for ControlType");
                    }
                    else
                    {
                        controlType_col=i;
                    }
                }
            }
            // starting data table
            while((line = br.readLine()) != null) {
                strarray = line.split("\t");
                // Rows with ControlType 1 are skipped. A value that is not an integer throws
                // NumberFormatException, which the IOException handler does not catch.
                if(controlType_col>-1 && Integer.parseInt(strarray[controlType_col])==1) {
                    continue;
                }
                String combined_genesymbol="";
                if(TargetID_col>-1 && !strarray[TargetID_col].isEmpty()) {
                    combined_genesymbol=strarray[TargetID_col]+",";
                }
                // This assumes a symbol column was found. If geneSymbol_col or probe_col stayed at
                // -1, the index throws ArrayIndexOutOfBoundsException.
                if(!strarray[geneSymbol_col].isEmpty()) {
                    combined_genesymbol += strarray[geneSymbol_col];
                }
                else
                {
                    int debug=0;
                }
                // Probes with neither a TargetID nor a symbol are left out of the map. The display
                // then shows "N/A" for them.
                if(!combined_genesymbol.isEmpty()) {
                    probeID_geneSymbol.put(strarray[probe_col], combined_genesymbol);
                }
            }
            br.close();
        } catch (IOException ex) {
            Logger.getLogger(Selsalor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return probeID_geneSymbol;
    }
    
    /**
     * Reads a feature-extraction text file and maps probe name to gProcessedSignal. If the same
     * probe appears more than once, the last value wins.
     */
    TreeMap<String,Double> get_raw_microarray(String filename)
    {
        TreeMap<String,Double> microarray_raw_data = new TreeMap<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(filename));
            // skip to the data header
            String line = br.readLine();
            // Skips metadata lines until the header that starts with "features". If no such line
            // exists, readLine returns null and this loop throws NullPointerException.
            while(!line.toLowerCase().startsWith("features")) {
                line = br.readLine();
            }
            int probe_col=-1;
            int gProcessedSignal_col=-1;
            // Fields are split on runs of whitespace, not only tabs. A value containing spaces
            // would shift every column after it.
            String[] strarray = line.split("\\s+");
            for(int i=0;i<strarray.length;i++)
            {
                if(strarray[i].toLowerCase().contains("probe"))
                {
                    if(probe_col> -1){
                        System.err.println(filename + " has two columns for probe name");
                    }
                    else
                    {
                        probe_col=i;
                    }
                }
                // This header match is case-sensitive, unlike the probe match above.
                if(strarray[i].contains("gProcessedSignal"))
                {
                    if(gProcessedSignal_col> -1){
                        System.err.println(filename + " has two columns for gProcessedSignal");
                    }
                    else
                    {
                        gProcessedSignal_col=i;
                    }
                }
            }
            while((line = br.readLine()) != null) {
                strarray = line.split("\\s+");
                microarray_raw_data.put(strarray[probe_col],Double.parseDouble(strarray[gProcessedSignal_col]));
            }
            br.close();
        } catch (IOException ex) {
            Logger.getLogger(Selsalor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return microarray_raw_data;
    }

    void generator_table_for_microarray() {
        // return <probeID, geneSymbol>
        TreeMap<String,String> microarray_probe_geneSymbol = read_microarray_annotation(jTextField1.getText());
        String[] ctrl_microarray_files = jTextArea1.getText().split("\\n");
        // There is one map per line of the text area, in the order shown, and that order becomes
        // the column order. A blank line would be treated as a file path.
        TreeMap<String,Double>[] ctrls = new TreeMap[ctrl_microarray_files.length];
        for (int i = 0; i < ctrl_microarray_files.length; i++) {
            String file = ctrl_microarray_files[i];
            ctrls[i] = get_raw_microarray(file);
        }
        String[] expr_microarray_files = jTextArea2.getText().split("\\n");
        TreeMap<String,Double>[] exprs = new TreeMap[expr_microarray_files.length];
        for (int i = 0; i < expr_microarray_files.length; i++) {
            String file = expr_microarray_files[i];
            exprs[i] = get_raw_microarray(file);
        }
        // then print expression table in panel 3
        display_jTextArea3_microarray(ctrls, exprs, microarray_probe_geneSymbol);
    }
    
    /**
     * Builds a table whose rows are the sorted union of probes across all samples. A probe missing
     * from a sample shows 0.0 in that column.
     */
    void display_jTextArea3_microarray(TreeMap<String,Double>[] ctrls, TreeMap<String,Double>[] exprs
            , TreeMap<String,String> microarray_probe_geneSymbol)
    {
        // combine all genes
        TreeSet<String> all_genes = new TreeSet<String>();
        for (int i = 0; i < ctrls.length; i++) {
            all_genes.addAll(ctrls[i].keySet());
        }
        for (int i = 0; i < exprs.length; i++) {
            all_genes.addAll(exprs[i].keySet());
        }
        // combine info
        TreeMap<String, Integer> idx = new TreeMap<>();
        String[] gene_names = new String[all_genes.size()];
        int rec_no = 0;
        for (String gene : all_genes) {
            // The name is cut at the first tab, but idx is keyed on the full key, so the matrix
            // lookup stays exact.
            String[] strarray = gene.split("\\t");
            gene_names[rec_no] = strarray[0];
            idx.put(gene, rec_no++);
        }
        double[][] matrix = new double[all_genes.size()][ctrls.length + exprs.length];
        for (int i = 0; i < ctrls.length; i++) {
            for (String gene : ctrls[i].keySet()) {
                matrix[idx.get(gene)][i] = ctrls[i].get(gene);
            }
        }
        for (int i = 0; i < exprs.length; i++) {
            for (String gene : exprs[i].keySet()) {
                matrix[idx.get(gene)][i + ctrls.length] = exprs[i].get(gene);
            }
        }
        // The first header cell is the lowercase "ctrl" for control column 0. Since submit
        // compares without case, every column still counts. With 2 controls and 2 expressions the
        // header is "ctrl\tCtrl\tExpr\tExpr".
        StringBuilder display_str = new StringBuilder("ctrl");
        for (int i = 1; i < ctrls.length; i++) {
            display_str.append("\tCtrl");
        }
        for (int i = 0; i < exprs.length; i++) {
            display_str.append("\tExpr");
        }
        display_str.append("\n");
        for (int i = 0; i < matrix.length; i++) {
            String geneSymbol = microarray_probe_geneSymbol.get(gene_names[i]);
            if(geneSymbol==null) {
                geneSymbol="N/A";
            }
            display_str.append(gene_names[i]).append("(").append(geneSymbol).append(")");
            for (int j = 0; j < matrix[i].length; j++) {
                display_str.append("\t").append(matrix[i][j]);
            }
            display_str.append("\n");
        }
        jTextArea3.setText(display_str.toString());
    }
    
    /**
     * This is the RNA-Seq version: integer counts, no symbol lookup, and rows named by the count
     * keys.
     */
    void display_jTextArea3_RNAseq(TreeMap<String,Integer>[] ctrls, TreeMap<String,Integer>[] exprs) {
        // combine all genes
        TreeSet<String> all_genes = new TreeSet<String>();
        for (int i = 0; i < ctrls.length; i++) {
            all_genes.addAll(ctrls[i].keySet());
        }
        for (int i = 0; i < exprs.length; i++) {
            all_genes.addAll(exprs[i].keySet());
        }
        // combine info
        TreeMap<String, Integer> idx = new TreeMap<>();
        String[] gene_names = new String[all_genes.size()];
        int rec_no = 0;
        for (String gene : all_genes) {
            String[] strarray = gene.split("\\t");
            gene_names[rec_no] = strarray[0];
            idx.put(gene, rec_no++);
        }
        int[][] matrix = new int[all_genes.size()][ctrls.length + exprs.length];
        for (int i = 0; i < ctrls.length; i++) {
            for (String gene : ctrls[i].keySet()) {
                matrix[idx.get(gene)][i] = ctrls[i].get(gene);
            }
        }
        for (int i = 0; i < exprs.length; i++) {
            for (String gene : exprs[i].keySet()) {
                matrix[idx.get(gene)][i + ctrls.length] = exprs[i].get(gene);
            }
        }
        StringBuilder display_str = new StringBuilder("ctrl");
        for (int i = 1; i < ctrls.length; i++) {
            display_str.append("\tCtrl");
        }
        for (int i = 0; i < exprs.length; i++) {
            display_str.append("\tExpr");
        }
        display_str.append("\n");
        for (int i = 0; i < matrix.length; i++) {
            display_str.append(gene_names[i]);
            for (int j = 0; j < matrix[i].length; j++) {
                display_str.append("\t").append(matrix[i][j]);
            }
            display_str.append("\n");
        }
        jTextArea3.setText(display_str.toString());
    }

    void generator_table_for_RNASeq() {
        String[] ctrl_bam_files = jTextArea1.getText().split("\\n");
        TreeMap<String,Integer>[] ctrls = new TreeMap[ctrl_bam_files.length];
        for (int i = 0; i < ctrl_bam_files.length; i++) {
            String file = ctrl_bam_files[i];
            // Each BAM file is counted against the annotation path currently in jTextField1, using
            // the shared static libraryType.
            readCounting_2 readCounting1 = new readCounting_2(file, jTextField1.getText(), libraryType);
            readCounting1.quick_counting();
            ctrls[i] = readCounting1.get_counts();
        }
        String[] expr_bam_files = jTextArea2.getText().split("\\n");
        TreeMap<String,Integer>[] exprs = new TreeMap[expr_bam_files.length];
        for (int i = 0; i < expr_bam_files.length; i++) {
            String file = expr_bam_files[i];
            readCounting_2 readCounting1 = new readCounting_2(file, jTextField1.getText(), libraryType);
            readCounting1.quick_counting();
            exprs[i] = readCounting1.get_counts();
        }
        // then print expression table in panel 3
        display_jTextArea3_RNAseq(ctrls, exprs);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // This listener method always throws if it is ever invoked.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
