package cyber_tp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * An expression matrix whose rows are genes or probes: the first numCtrl columns are control
 * samples and the next numExpr are expression samples. It normalises the matrix, estimates a
 * background variance per row and condition, and runs a Bayesian regularised t-test.
 */
public class expression_dat {

    /**
     * Normalisation overwrites this array in place, so the caller's matrix changes too.
     */
    double[][] matrix;
    ArrayList<String> row_names;
    int winSize;
    int conf;
    int numCtrl;
    int numExpr;
    // index 0 holds the control condition and index 1 the expression condition
    double[][] mean = new double[2][];
    double[][] variance = new double[2][];
    double[][] background_variance = new double[2][];
    double[][] bayes_variance = new double[2][];
    double[] t_value;
    double[] p_value;
    int degree_of_freedom;

    public expression_dat(double[][] matrix, ArrayList<String> row_names, int winSize, int conf, int numCtrl, int numExpr) {
        this.matrix = matrix;
        this.row_names = row_names;
        this.winSize = winSize;
        this.conf = conf;
        this.numCtrl = numCtrl;
        this.numExpr = numExpr;
    }

    /**
     * Scales every column so that its sum equals the mean of all column sums, then replaces each
     * value v with log2(v + 1).
     */
    public void normalization() {
        // Only the first numCtrl + numExpr columns are read, and every row needs at least that
        // many.
        int num_col = numCtrl + numExpr;
        double[] col_sum = new double[num_col];
        double mean_sum = 0;
        for (int j = 0; j < num_col; j++) {
            for (int i = 0; i < matrix.length; i++) {
                col_sum[j] += matrix[i][j];
            }
            // Adding each sum divided by the column count gives the mean of the sums. For example,
            // sums 11, 33, 22 and 22 give 22.
            mean_sum += col_sum[j] / num_col;
        }
        // All sums are complete before the first value is rewritten, which the scaling needs.
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < num_col; j++) {
                // A value of 1.5 in a column summing to 11 becomes log2(1.5 * 22 / 11 + 1) = 2. A
                // zero stays 0, and a column summing to 0 gives NaN.
                matrix[i][j] = Math.log(matrix[i][j] * mean_sum / col_sum[j] + 1) / Math.log(2);
            }
        }
    }

    /**
     * Per condition and row: the mean and the sample variance (0 for a condition of one column).
     * The background variance of a row is the mean variance of the winSize rows nearest to it in
     * that condition's mean (newMethod), or of all rows.
     */
    public void estimate_background_variance(boolean newMethod) {
        for (int c = 0; c < 2; c++) {
            int first_col = c == 0 ? 0 : numCtrl;
            int n = c == 0 ? numCtrl : numExpr;
            mean[c] = new double[matrix.length];
            variance[c] = new double[matrix.length];
            background_variance[c] = new double[matrix.length];
            for (int i = 0; i < matrix.length; i++) {
                for (int j = first_col; j < first_col + n; j++) {
                    mean[c][i] += matrix[i][j] / n;
                }
                // With one column the n > 1 guard skips the loop, so variance stays 0 instead of
                // dividing by zero.
                for (int j = first_col; n > 1 && j < first_col + n; j++) {
                    variance[c][i] += Math.pow(matrix[i][j] - mean[c][i], 2) / (n - 1);
                }
            }
            // rows in the order of their mean; the window is centred on the row and moved inward at the ends
            Integer[] order = new Integer[matrix.length];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            double[] condition_mean = mean[c];
            // Arrays.sort on objects is stable, so rows with equal means keep their index order
            // and the windows are reproducible.
            Arrays.sort(order, Comparator.comparingDouble(i -> condition_mean[i]));
            // Without newMethod the window is every row, so each row gets the same background.
            int window = newMethod ? Math.min(winSize, order.length) : order.length;
            // cumulative[k] is the variance sum of the first k rows in mean order, so any window
            // sum is one subtraction.
            double[] cumulative = new double[order.length + 1];
            for (int k = 0; k < order.length; k++) {
                cumulative[k + 1] = cumulative[k] + variance[c][order[k]];
            }
            for (int k = 0; k < order.length; k++) {
                // For 4 rows and a window of 3, positions 0 and 1 get start 0, and positions 2 and
                // 3 get start 1. An even window has one more row before the position than after
                // it.
                int start = Math.max(0, Math.min(k - window / 2, order.length - window));
                background_variance[c][order[k]] = (cumulative[start + window] - cumulative[start]) / window;
            }
        }
    }

    /**
     * Bayesian variance (conf*b2 + (n-1)*s2) / (conf + n - 2) per condition, then Welch's t of
     * expression against control with numCtrl + numExpr + 2*conf - 4 degrees of freedom and its
     * two-sided p-value.
     */
    public void ttest() {
        // With 2 + 2 columns and conf 1 this is 2. TDistribution rejects a value of 0 or less.
        degree_of_freedom = numCtrl + numExpr + 2 * conf - 4;
        TDistribution t_distribution = new TDistribution(degree_of_freedom);
        for (int c = 0; c < 2; c++) {
            int n = c == 0 ? numCtrl : numExpr;
            bayes_variance[c] = new double[matrix.length];
            for (int i = 0; i < matrix.length; i++) {
                // conf + n must not equal 2, or the denominator is 0. For example, conf 2, n 2,
                // background 7/4 and variance 2 give 2.75.
                bayes_variance[c][i] = (conf * background_variance[c][i] + (n - 1) * variance[c][i]) / (conf + n - 2);
            }
        }
        t_value = new double[matrix.length];
        p_value = new double[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            // A positive t means the expression mean is higher. If both Bayesian variances are 0,
            // the quotient is NaN or infinite.
            t_value[i] = (mean[1][i] - mean[0][i]) / Math.sqrt(bayes_variance[0][i] / numCtrl + bayes_variance[1][i] / numExpr);
            // Doubling the lower tail at -|t| gives the two-sided p in [0, 1].
            p_value[i] = 2 * t_distribution.cumulativeProbability(-Math.abs(t_value[i]));
        }
    }

    /**
     * Needs estimate_background_variance and ttest to have run, because mean and t_value are only
     * filled there.
     */
    public StringBuilder get_result() {
        StringBuilder result = new StringBuilder("name\tctrl_mean\texpr_mean\tt\tp_value\n");
        for (int i = 0; i < matrix.length; i++) {
            result.append(row_names.get(i)).append("\t").append(mean[0][i]).append("\t").append(mean[1][i])
                    .append("\t").append(t_value[i]).append("\t").append(p_value[i]).append("\n");
        }
        return result;
    }

    /**
     * Writes the normalised matrix in the layout that Selsalor's "load matrix" and submit read.
     */
    public void output_normalized_data(String filename) {
        // The header holds one label per sample and none for the name column, so it is one field
        // shorter than each data row.
        StringBuilder text = new StringBuilder("ctrl");
        for (int j = 1; j < numCtrl; j++) {
            text.append("\tCtrl");
        }
        for (int j = 0; j < numExpr; j++) {
            text.append("\tExpr");
        }
        text.append("\n");
        for (int i = 0; i < matrix.length; i++) {
            text.append(row_names.get(i));
            for (int j = 0; j < numCtrl + numExpr; j++) {
                text.append("\t").append(matrix[i][j]);
            }
            text.append("\n");
        }
        write_file(filename, text);
    }

    /**
     * Writes prefix.txt: the background variance used, then per row the mean, standard deviation,
     * background and Bayesian standard deviation of each condition, t, degrees of freedom and p.
     */
    public void write_output_file(String prefix, boolean newMethod) {
        StringBuilder text = new StringBuilder("background variance: mean over ");
        text.append(newMethod ? "a window of " + winSize + " rows nearest in mean" : "all rows").append("\n");
        text.append("name\tctrl_mean\tctrl_sd\tctrl_background_sd\tctrl_bayes_sd");
        text.append("\texpr_mean\texpr_sd\texpr_background_sd\texpr_bayes_sd\tt\tdf\tp_value\n");
        for (int i = 0; i < matrix.length; i++) {
            text.append(row_names.get(i));
            for (int c = 0; c < 2; c++) {
                text.append("\t").append(mean[c][i]).append("\t").append(Math.sqrt(variance[c][i]))
                        .append("\t").append(Math.sqrt(background_variance[c][i]))
                        .append("\t").append(Math.sqrt(bayes_variance[c][i]));
            }
            text.append("\t").append(t_value[i]).append("\t").append(degree_of_freedom)
                    .append("\t").append(p_value[i]).append("\n");
        }
        write_file(prefix + ".txt", text);
    }

    /**
     * FileWriter replaces an existing file. An IOException is only logged, so callers get no sign
     * that the write failed.
     */
    private void write_file(String filename, StringBuilder text) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
            bw.write(text.toString());
            bw.close();
        } catch (IOException ex) {
            Logger.getLogger(expression_dat.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
