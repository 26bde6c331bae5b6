package org.galteza.graph2;

/**
 * A box of colours that {@link ColorQuantizer} splits along its widest channel:
 * a range of its sorted colours, their pixel count, and their channel bounds.
 */
class ColorBox
{
    int start, end;         // inclusive range into the sorted colours
    int count;              // pixels in the box
    int depth;              // how many splits made this box
    int minRed, maxRed;
    int minGreen, maxGreen;
    int minBlue, maxBlue;
    int minAlpha, maxAlpha;
}
