/*
 * Stand-in for harmony.java.awt.Color, the colour class of the Android port of iText, which no
 * registry serves. The report code builds its colours from it and hands them to iText 2.1.7,
 * which takes java.awt.Color: this class is that colour, under the name the code imports.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
