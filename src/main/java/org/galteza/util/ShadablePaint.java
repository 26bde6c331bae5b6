package org.galteza.util;

import java.awt.Paint;

/**
 * A paint that can give a lighter or darker version of itself, for shading faces.
 */
public interface ShadablePaint {
  /** The paint with its brightness moved by amount, kept between min and max. */
  Paint getShaded(float amount, float min, float max);
}
