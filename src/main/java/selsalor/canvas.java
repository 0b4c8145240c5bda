/*
 * Paints a fixed line diagram on a panel: downward arrows in a column plus a looping line built
 * from two nested paths that ends in a right-pointing arrowhead. Every coordinate is offset by the
 * same adjust_x, adjust_y and diff, so the drawing moves as a block.
 */
package selsalor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class canvas extends JPanel {

    private Color color;

    @Override
    public void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        // Centers an 884-pixel-wide drawing horizontally; e.g. a 1000-pixel panel gives diff 58,
        // and a narrower panel gives a negative shift.
        int diff = (width - 884) / 2;
        int adjust_y = 13;
        int adjust_x = -5;
        // All arrows share one x and differ in top y and length; the third and fourth calls draw
        // the same arrow.
        draw_arrow(g, adjust_x + 160 + diff, adjust_y + 60, 30, 40);
        draw_arrow(g, adjust_x + 160 + diff, adjust_y + 135, 30, 70);
        draw_arrow(g, adjust_x + 160 + diff, adjust_y + 245, 30, 50);
        draw_arrow(g, adjust_x + 160 + diff, adjust_y + 245, 30, 50);
        draw_arrow(g, adjust_x + 160 + diff, adjust_y + 375, 30, 50);
        //main line
        g.drawLine(adjust_x + 95 + diff, adjust_y + 35, adjust_x + 95 + diff, adjust_y + 50);
        //outer line
        g.drawLine(adjust_x + 95 + diff, adjust_y + 35, adjust_x + 40 + diff, adjust_y + 35);
        g.drawLine(adjust_x + 40 + diff, adjust_y + 35, adjust_x + 40 + diff, adjust_y + 365);
        g.drawLine(adjust_x + 40 + diff, adjust_y + 365, adjust_x + 90 + diff, adjust_y + 365);
        // inner line
        g.drawLine(adjust_x + 95 + diff, adjust_y + 50, adjust_x + 55 + diff, adjust_y + 50);
        g.drawLine(adjust_x + 55 + diff, adjust_y + 50, adjust_x + 55 + diff, adjust_y + 350);
        g.drawLine(adjust_x + 55 + diff, adjust_y + 350, adjust_x + 90 + diff, adjust_y + 350);
        // arrow line
        g.drawLine(adjust_x + 90 + diff, adjust_y + 365, adjust_x + 90 + diff, adjust_y + 372);
        g.drawLine(adjust_x + 90 + diff, adjust_y + 372, adjust_x + 100 + diff, adjust_y + 357);
        g.drawLine(adjust_x + 100 + diff, adjust_y + 357, adjust_x + 90 + diff, adjust_y + 343);
        g.drawLine(adjust_x + 90 + diff, adjust_y + 343, adjust_x + 90 + diff, adjust_y + 350);
    }

    /**
     * Draws a down-pointing block arrow: a shaft half the box width, then a head 10 pixels tall.
     * For width 30 and height 40, the shaft spans x+7 to x+22 and y to y+30, with the tip at
     * (x+15, y+40).
     */
    private void draw_arrow(Graphics g, int x, int y, int width, int height) {
        g.drawLine(x + width / 4, y, x + width / 4, y + height - 10);
        g.drawLine(x + width / 4, y + height - 10, x, y + height - 10);
        g.drawLine(x, y + height - 10, x + width / 2, y + height);
        g.drawLine(x + width / 2, y + height, x + width, y + height - 10);
        g.drawLine(x + width, y + height - 10, x + width * 3 / 4, y + height - 10);
        g.drawLine(x + width * 3 / 4, y + height - 10, x + width * 3 / 4, y);
        g.drawLine(x + width / 4, y, x + width * 3 / 4, y);

    }
}
