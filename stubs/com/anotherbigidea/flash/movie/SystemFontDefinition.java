/*
 * Stands in for SystemFontDefinition, a class that the graph library's private
 * copy of JavaSWF2 added and the served JavaSWF2 (org.netpreserve:javaswf:2.0.1)
 * lacks: a FontDefinition whose glyphs are built, as they are asked for, from
 * the outlines of a java.awt.Font.
 */
package com.anotherbigidea.flash.movie;

import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.PathIterator;

import org.galteza.util.QuadraticFlattenedPathIterator;

public class SystemFontDefinition extends FontDefinition {

  /** Flash glyphs are drawn on an EM square of 1024 twips, which is 51.2 points */
  private static final float EM = 51.2f;

  private java.awt.Font font;
  private FontRenderContext frc;

  public SystemFontDefinition(java.awt.Font font) {
    this.font = font.deriveFont(EM);
    frc = new FontRenderContext(null, true, true);
    LineMetrics lm = this.font.getLineMetrics("Hg", frc);
    setName(font.getFamily());
    setAscent(lm.getAscent());
    setDescent(lm.getDescent());
    setLeading(lm.getLeading());
    setFontFlags(true, false, false, font.isItalic(), font.isBold(), true);
  }

  /** The glyph for the given character, made from the AWT font when first asked for */
  public FontDefinition.Glyph getGlyph(int code) {
    FontDefinition.Glyph glyph = super.getGlyph(code);
    if (glyph == null && font.canDisplay(code)) {
      glyph = makeGlyph(code);
      glyphs.add(glyph);
      glyphLookup.put(Integer.valueOf(code), glyph);
    }
    return glyph;
  }

  /* Copy the outline (y down from the baseline, as in Flash) into a Shape of moves, lines and quadratic curves */
  private FontDefinition.Glyph makeGlyph(int code) {
    GlyphVector gv = font.createGlyphVector(frc, new String(Character.toChars(code)));
    Shape shape = new Shape();
    PathIterator it = new QuadraticFlattenedPathIterator(gv.getOutline().getPathIterator(null));
    double[] c = new double[6];
    double startx = 0, starty = 0;
    while (!it.isDone()) {
      switch (it.currentSegment(c)) {
        case PathIterator.SEG_MOVETO:
          shape.move(c[0], c[1]);
          startx = c[0];
          starty = c[1];
          break;
        case PathIterator.SEG_LINETO:
          shape.line(c[0], c[1]);
          break;
        case PathIterator.SEG_QUADTO:
          shape.curve(c[0], c[1], c[2], c[3]);
          break;
        case PathIterator.SEG_CLOSE:
          shape.line(startx, starty);
          break;
      }
      it.next();
    }
    double advance = gv.getGlyphPosition(gv.getNumGlyphs()).getX();
    return new FontDefinition.Glyph(shape, advance, code);
  }
}
