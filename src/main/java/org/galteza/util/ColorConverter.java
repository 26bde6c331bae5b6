package org.galteza.util;

/**
 * Class to convert bewteen RGB and CMYK color representations (and vice versa)
 * <p> Both RGB and CMYK color representations specify color in a three or four dimensional space. Colors can therefore be expressed as a three or four dimensional array. For example, a purple color in RGB, whose respective components are [r=0.72, g=0.08, b=0.74] can also be represented as a 3 dimensional array <code>new float[] {0.72f,0.08f,0.74f}</code>. It is also be possible to represent a purple color in CMYK using the arrays :
 * <ul>
 * <li><code>float[] cmyk1 = new float[] {0.29f, 0.97f, 0.0f, 0.25f}</code></li>
 * <li><code>float[] cmyk1 = new float[] {0.9f, 0.86f, 0.0f, 0.25f}</code></li>
 * </ul>
 * This class does not take into account specific ICC profiles or other descriptions of the characteristics/gamut of the specified color space (for instance, a specific fifth color) involved in the conversion. As a result, using this class to convert from RGB to CMYK and back again, or from CMYK to RGB and back again, will NOT necessarily return the same CMYK or RGB array.
 *<p> Both the RGB and CMYK color space representations use an array of floats each component of which have the following constraints :
 * <ul>
 * <li> RGB arrays are three dimensional</li>
 * <li> CMYK arrays are four dimensional</li>
 * <li> The array values represent percentage between 0 and 1 (ie. 128 is represented by 0.5)</li>
 * <li> The array values is defined in the following order :
 *   <ul>
 *   <li>RGB components are ordered as follows : red, green, blue ([r,g,b])</li>
 *   <li>CMYK components are ordered as follows : cyan, magenta, yellow, key ([c,m,y,k])</li>
 * </ul>
 * <li>In CMYK, the key value represents the relative quantity of black in the color mixture</li>
 * <li>In CMYK, cyan, magenta and yellow represent the relative quantity of each (cyan, magenta or yellow) after black has been removed.</li>
 * </ul>
 */
public final class ColorConverter {

  private static String[] messages = {
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
  };

  /**
   * Converts a three dimensional array of float values that represent a color in the RGB (Red+Green+Blue) color space to an array of four float values that represent the same color in CMYK (Cyan+Magenta+Yellow+Black) color space.
   * The float values for both arrays represent percentage (1.0f is 100% of the component).
   * The indexing order for an RGB color is array[0] = red, array[1] = green, array[2] = blue.
   * The indexing order for a CMYK color is array[0] = cyan, array[1] = magenta, array[2] = yellow, array[3] = key.
   * 
   * @param r red, 1 is 100% red
   * @param g green, 1 is 100% green
   * @param b blue, 1 is 100% blue
   * @param cmykarray the array to return the cyan, magenta, yellow and key values in.
   * @throws IllegalArgumentException if any of r, g, or b are less than 0f or greater than 1f
   */
  public static final void RGBtoCMYK (float r, float g, float b, float[] cmykarray) {
      if (r < 0.0f || r>1f || g < 0.0f || g>1f || b < 0.0f || b>1f) { throw new IllegalArgumentException(messages[4]+r+messages[6]+g+messages[5]+b); };
         float key = 0.0f;
         if (r > b) {key = 1.0f - Math.max(r,g);} 
         else {key = 1.0f - Math.max(b,g);}
         if (key == 1.0f) {
            cmykarray[2] = 0.0f;
            cmykarray[1] = 0.0f;
            cmykarray[0] = 0.0f;
         } else {
            cmykarray[0] = (1.0f - r - key) / (1.0f - key);
            cmykarray[1] = (1.0f - g - key) / (1.0f - key);
            cmykarray[2] = (1.0f - b - key) / (1.0f - key);
         }
         cmykarray[3] = key;
         if (cmykarray[0] < 0.0f) {cmykarray[0] = 0.0f;} if (cmykarray[0] > 1.0f) {cmykarray[0] = 1.0f;}
         if (cmykarray[1] < 0.0f) {cmykarray[1] = 0.0f;} if (cmykarray[1] > 1.0f) {cmykarray[1] = 1.0f;}
         if (cmykarray[2] < 0.0f) {cmykarray[2] = 0.0f;} if (cmykarray[2] > 1.0f) {cmykarray[2] = 1.0f;}
         if (cmykarray[3] < 0.0f) {cmykarray[3] = 0.0f;} if (cmykarray[3] > 1.0f) {cmykarray[3] = 1.0f;}
    }
   
  /**
   * Converts a four dimensional array of float values that represent a color in the CMYK (Cyan+Magenta+Yellow+Black) color space to an array of three float values that represent the same color in RGB (Red+Green+Blue) color space.
   * The float values for both arrays represent percentage (1.0f is 100% of the component).
   * The indexing order for a CMYK color is array[0] = cyan, array[1] = magenta, array[2] = yellow, array[3] = key.
   * The indexing order for an RGB color is array[0] = red, array[1] = green, array[2] = blue.
   * 
   * @param c cyan, 1 is 100% cyan
   * @param m magenta, 1 is 100% magenta
   * @param y yellow, 1 is 100% yellow
   * @param k key, 1 is 100% black
   * @param rgbarray the array to return the red, green and blue values in.
   * @throws IllegalArgumentException if any of c, m, y, or k are less than 0f or greater than 1f
   */
  public static final void CMYKtoRGB (float c, float m, float y, float k, float[] rgbarray) {
      if (c < 0.0f || c>1f || y < 0.0f || y>1f || m < 0.0f || m>1f || k < 0.0f || k>1f) { throw new IllegalArgumentException(messages[3]+c+messages[1]+y+messages[0]+m+messages[2]+k); };
      
      rgbarray[0] = 1.0f - ((c * (1.0f-k)) + k);
      rgbarray[1] = 1.0f - ((m * (1.0f-k)) + k);
      rgbarray[2] = 1.0f - ((y * (1.0f-k)) + k);
      if (rgbarray[0] < 0.0f) {rgbarray[0] = 0.0f;} if (rgbarray[0] > 1.0f) {rgbarray[0] = 1.0f;} 
      if (rgbarray[1] < 0.0f) {rgbarray[1] = 0.0f;} if (rgbarray[1] > 1.0f) {rgbarray[1] = 1.0f;} 
      if (rgbarray[2] < 0.0f) {rgbarray[2] = 0.0f;} if (rgbarray[2] > 1.0f) {rgbarray[2] = 1.0f;} 
      return;
   }
  
  private final static char[] decryptChars(String ciphertext) {
    char[] c = ciphertext.toCharArray();
    if (c.length == 1)
     c[0] ^= 0x66;
    return c;
  }

  private final static String decryptString(char[] c) {
    char[] keys = new char[] { 0x57, 0x4E, 0x45, 0x13, 0x66};
    for (int i=0,l=c.length;i<l;i++) {
      c[i] ^= keys[i % keys.length];
    }
    return new String(c).intern();
  }
}
