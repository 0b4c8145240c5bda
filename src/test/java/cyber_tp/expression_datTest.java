package cyber_tp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class expression_datTest {

    // After normalisation the columns are 2^L - 1 with L = c1 {2,4,2,1}, c2 {4,1,2,2}, e1 {2,4,1,2},
    // e2 {3,3,3,1}; the raw columns are those times 0.5, 1.5, 1 and 1 (sums 11, 33, 22, 22; mean 22).
    static double[][] raw() {
        return new double[][] {{1.5, 22.5, 3, 7}, {7.5, 1.5, 15, 7}, {1.5, 4.5, 1, 7}, {0.5, 4.5, 3, 1}};
    }

    static expression_dat run(double[][] matrix, int winSize, int conf, int numCtrl, int numExpr, boolean newMethod) {
        expression_dat expression_dat1 = new expression_dat(matrix, new ArrayList<>(Arrays.asList("r0", "r1", "r2", "r3")),
                winSize, conf, numCtrl, numExpr);
        expression_dat1.normalization();
        expression_dat1.estimate_background_variance(newMethod);
        expression_dat1.ttest();
        return expression_dat1;
    }

    @Test
    public void normalisation_window_and_bayesian_t_by_hand() {
        // This run uses winSize 3, conf 1, two control and two expression columns, and the
        // windowed background.
        expression_dat windowed = run(raw(), 3, 1, 2, 2, true);
        assertArrayEquals(new double[] {2, 4, 2, 3}, windowed.matrix[0], 1e-12);
        assertArrayEquals(new double[] {1, 2, 2, 1}, windowed.matrix[3], 1e-12);
        // row 0: ctrl {2,4} mean 3 var 2, expr {2,3} mean 2.5 var 0.5. Ctrl means order the rows
        // r3 r2 r1 r0, so r0's window moves inward to r2 r1 r0: (0 + 4.5 + 2) / 3 = 13/6; expr
        // means order r3 r2 r0 r1, window r2 r0 r1: (2 + 0.5 + 0.5) / 3 = 1.
        // conf 1, n 2: Bayesian variance b2 + s2: ctrl 25/6, expr 1.5; t = -0.5 / sqrt(17/6).
        assertEquals(13.0 / 6, windowed.background_variance[0][0], 1e-12);
        // r2 and r1, second and third in ctrl order, have the centred windows r3 r2 r1 and r2 r1 r0
        assertEquals(5.0 / 3, windowed.background_variance[0][2], 1e-12);
        assertEquals(13.0 / 6, windowed.background_variance[0][1], 1e-12);
        assertEquals(-0.5 / Math.sqrt(17.0 / 6), windowed.t_value[0], 1e-12);
        // df 2: p = 1 - |t| / sqrt(2 + t^2) = 1 - sqrt(3/71)
        assertEquals(2, windowed.degree_of_freedom);
        // p comes from the library's numerical distribution, so the tolerance is looser than for
        // t.
        assertEquals(1 - Math.sqrt(3.0 / 71), windowed.p_value[0], 1e-9);

        // all rows: ctrl (2 + 4.5 + 0 + 0.5) / 4 = 7/4, expr (0.5 + 0.5 + 2 + 0.5) / 4 = 7/8;
        // Bayesian ctrl 15/4, expr 11/8; t = -0.5 / sqrt(41/16) = -2 / sqrt(41); p = 1 - 2 / sqrt(86)
        expression_dat all_rows = run(raw(), 3, 1, 2, 2, false);
        assertEquals(-2 / Math.sqrt(41), all_rows.t_value[0], 1e-12);
        assertEquals(1 - 2 / Math.sqrt(86), all_rows.p_value[0], 1e-9);
    }

    @Test
    public void condition_of_one_column_has_variance_zero() {
        double[][] matrix = new double[4][];
        for (int i = 0; i < 4; i++) {
            // raw() builds a new array on each call, so no run alters another. Keeping three
            // columns leaves sums 11, 33 and 22 with mean 22, so the logs match the four-column
            // case.
            matrix[i] = Arrays.copyOf(raw()[i], 3);
        }
        // conf 2, all rows: ctrl background 7/4, Bayesian (2 * 7/4 + 2) / 2 = 2.75; expr {2}: variance,
        // background and Bayesian 0. t = (2 - 3) / sqrt(2.75 / 2), df 3.
        expression_dat one_expr = run(matrix, 101, 2, 2, 1, false);
        assertEquals(0, one_expr.variance[1][0], 0);
        double t = -Math.sqrt(8.0 / 11);
        assertEquals(t, one_expr.t_value[0], 1e-12);
        // This is the closed form of the two-sided p for 3 degrees of freedom, with x = |t|: 1 -
        // (2/pi)(sqrt(3) x / (3 + x^2) + atan(x / sqrt(3))).
        double p = 1 - 2 / Math.PI * (Math.sqrt(3) * -t / (3 + t * t) + Math.atan(-t / Math.sqrt(3)));
        assertEquals(p, one_expr.p_value[0], 1e-9);
    }
}
