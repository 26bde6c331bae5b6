package org.galteza.graph2;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/** 
 * Class to quantize an image to a smaller number of colors, by repeatedly
 * splitting boxes of colors at their median.
 */
class ColorQuantizer
{
    private int[] histogram;
    private int[] sortedColors;
    private ColorBox boxes[];
    private int[] pixels;
    private int width,height;
    private IndexColorModel colorModel;
    
    /**
     * Create a new ColorQuantizer, using the supplied BufferedImage as a source.
     * If bg is non-null, all pixels with a partial alpha channel are adjusted
     * against that color before quantizing.
     */
    ColorQuantizer(BufferedImage image, Color bg)
    {
        width = image.getWidth();
        height = image.getHeight();
        if (width<=0 || height<=0) throw new IllegalStateException(strings[1]);
        pixels = new int[width*height];
        PixelGrabber pg = new PixelGrabber(image, 0,0, width,height, pixels, 0, width);
        try {
            if (!pg.grabPixels()) throw new RuntimeException(strings[0] + pg.status());
        } catch (InterruptedException ex) {
            throw new RuntimeException(strings[2]);
        }
        histogram = new int[65536];
        if (bg!=null) {
            int r=bg.getRed();
            int g=bg.getGreen();
            int b=bg.getBlue();
            for (int i=0;i<(width*height);i++) {
                int rgb=pixels[i];
                int a=(rgb>>24)&0xff;
                if (a!=0 && a!=255) {
                    pixels[i]=0xff000000 | ((r+((((rgb>>16)&0xff)-r)*a>>8))<<16) |
                              ((g+((((rgb>>8)&0xff)-g)*a>>8))<<8) |
                              (b+((((rgb>>00)&0xff)-b)*a>>8));
                }
            }
        }              
        for (int i=0;i<(width*height);i++) {
            int index=toColorIndex(pixels[i]);
            histogram[index]++;
        }
    }
    
    /** Utility function to convert an RGB value to a position in the histogram. */
    private final int toColorIndex(int rgb)
    {   return (((rgb&0xFF000000)==0) ? 0 : 0x8000) | ((rgb&0xf80000)>>9) | ((rgb&0x00f800)>>6) | ((rgb&0x0000f8)>>3);
    }

    // Inverse functions of toColorIndex
    private final int getRed(int color) { return (color>>7) & 0xf8; }
    private final int getGreen(int color) { return (color>>2) & 0xf8; }
    private final int getBlue(int color) { return (color & 0x1f)<<3; }
    private final int getAlpha(int color) { return (color>>8) & 0x80; }
    
    /**
     * Create a quantized image, based on the rgb color values of the original
     * BufferedImage.
     * In this implementation, the image size is unchanged but the number
     * of colors is reduced. Colors are selected based on the frequency of the color's
     * occurence in the image - some areas of the image may therefore experience
     * anomalies.
     *
     * @param maxColors maximum number of colors in the image, at most 256.
     */
    BufferedImage quantize(int maxColors)
    {
        int pos2shift=0;
        boxes=new ColorBox[256];
        sortedColors=new int[65536];
        int nBoxes=0;
        ColorBox box=new ColorBox(); // We start off with a box containing all of the data
        int nColors=0;
        for (int i=0;i<=65535;i++) { // Get some statistics
            if (histogram[i]!=0) {
                sortedColors[nColors++]=i;
                box.count+=histogram[i];
            }
        }
        box.start=0; box.end=nColors-1; // and note the current color position
        box.depth=0;
        shrinkBox(box);
        
        boxes[nBoxes++]=box;
        while (nBoxes<maxColors) {
            int depth=255;
            int bestBox=-1;
            for (int i=0;i<=nBoxes-1;i++) { // Search for a box to divide up
                if (boxes[i].start!=boxes[i].end) {
                    if (boxes[i].depth<depth) {
                        depth=boxes[i].depth;
                        bestBox=i;
                    }
                }
            }
            if (bestBox==-1) break;
            box=boxes[bestBox];
            int redScore=box.maxRed-box.minRed;
            int grnScore=box.maxGreen-box.minGreen;
            int bluScore=box.maxBlue-box.minBlue;
            
            /**
             * Sort the colors along the channel with the greatest spread. Boxes
             * with a range of alpha values are sorted on the unshifted index.
             */
            if ((box.maxAlpha-box.minAlpha)!=0) pos2shift=0;
            else {
                if (redScore>=grnScore && redScore>=bluScore) pos2shift=-1;
                if (grnScore>=redScore && grnScore>=bluScore) pos2shift=-6;
                if (bluScore>=redScore && bluScore>=grnScore) pos2shift=-11;
            }

            shiftPixels(sortedColors, box.start, box.end, pos2shift);
            sortRange(sortedColors, box.start, box.end);
            shiftPixels(sortedColors, box.start, box.end, -pos2shift);
            // Split the box by the median and create a new box from that
            int medianPos; 
            int medianSum=0;
            for (medianPos=box.start;(medianPos<=(box.end-1)) && (medianSum<(box.count/2));medianPos++)
                medianSum+=histogram[sortedColors[medianPos]];         
            /**
             * Replace the box with its lower half and append its upper half.
             */
            ColorBox box1=new ColorBox(); // allocate a new box
            box1.start=box.start;
            box1.end=medianPos-1;
            box1.count=medianSum;
            box1.depth=box.depth+1;
            shrinkBox(box1);
            boxes[bestBox]=box1;
            
            ColorBox box2=new ColorBox();
            box2.start=medianPos;
            box2.end=box.end;
            box2.count=box.count-medianSum;
            box2.depth=box.depth+1;
            shrinkBox(box2);
            boxes[nBoxes++]=box2;
        }
        assignPalette(histogram, nBoxes);
        return buildImage();
    }
    
    /** 
     * Shrink the supplied ColorBox to the smallest volume containing the points
     * bounded by it.
     */
    void shrinkBox(ColorBox box)
    {
        int newMinRed=255,newMaxRed=0;
        int newMinGreen=255,newMaxGreen=0;
        int newMinBlue=255,newMaxBlue=0;
        int newMinAlpha=255,newMaxAlpha=0;
        for (int i=box.start;i<=box.end;i++) {
            int color=sortedColors[i];
            int r=getRed(color);
            int g=getGreen(color);
            int b=getBlue(color);
            int a=getAlpha(color);
            if (r>newMaxRed) newMaxRed=r;
            if (r<newMinRed) newMinRed=r;
            if (g>newMaxGreen) newMaxGreen=g;
            if (g<newMinGreen) newMinGreen=g;
            if (b>newMaxBlue) newMaxBlue=b;
            if (b<newMinBlue) newMinBlue=b;
            if (a>newMaxAlpha) newMaxAlpha=a;
            if (a<newMinAlpha) newMinAlpha=a;
        }
        box.minRed=newMinRed; box.maxRed=newMaxRed;
        box.minGreen=newMinGreen; box.maxGreen=newMaxGreen;
        box.minBlue=newMinBlue; box.maxBlue=newMaxBlue;
        box.maxAlpha=newMaxAlpha; box.minAlpha=newMinAlpha;
    }
    
    /** 
     * Given a histogram containing outgoing values in each element and a total
     * number of colors, find the optimum mapping from the outgoing colors to the
     * IndexColorModel we hope to create. This optimum mapping
     * is accomplished by replacing each histogram entry with an index into some
     * outgoing color array.
     */
    void assignPalette(int histogram[], int nColors)
    {
        byte[] red=new byte[256];
        byte[] green=new byte[256];
        byte[] blue=new byte[256];
        byte[] alpha=new byte[256];
        for (int i=0;i<=nColors-1;i++) {
            ColorBox box=boxes[i];
            float sumRed=0,sumGreen=0,sumBlue=0,sumAlpha=0;
            for (int j=box.start;j<=box.end;j++) {
                int color=sortedColors[j];
                sumRed+=(float)getRed(color)*histogram[color];
                sumGreen+=(float)getGreen(color)*histogram[color];
                sumBlue+=(float)getBlue(color)*histogram[color];
                sumAlpha+=(float)getAlpha(color)*histogram[color];
            }
            int newRed=(int)(sumRed/box.count);
            int newGreen=(int)(sumGreen/box.count);
            int newBlue=(int)(sumBlue/box.count);
            int newAlpha=(int)(sumAlpha/box.count);
            if (newRed==0xf8 && newGreen==0xf8 && newBlue==0xf8) {
                newRed=newGreen=newBlue=255; // the brightest bucket becomes pure white
            }
            if (newAlpha>0) newAlpha=255; // any partial alpha becomes fully opaque
            red[i]=(byte)newRed;
            green[i]=(byte)newGreen;
            blue[i]=(byte)newBlue;
            alpha[i]=(byte)newAlpha;
        }
        colorModel=new IndexColorModel(8,nColors,red,green,blue,alpha);
        
        // Finally, we create a mapping from the existing histogram to the new colors.
        for (int i=0;i<=nColors-1;i++) {
            ColorBox box=boxes[i];
            for (int j=box.start;j<=box.end;j++) {
                histogram[sortedColors[j]]=i;
            }
        }
    }
    
    /** 
     * Rotate the 16-bit values in a range of the array right by the specified
     * number of bits; a negative offset rotates left. If bitOffset is zero,
     * then this function does nothing.
     */
    void shiftPixels(int pixelArray[], int start, int end, int bitOffset)
    {
        if (bitOffset<0) bitOffset=16+bitOffset;
        if (bitOffset!=0) {
            for (int i=start;i<=end;i++) {
                pixelArray[i]=(pixelArray[i]+(pixelArray[i]<<16))>>bitOffset & 65535;
            }
        }
    }
    
    /** 
     * Quicksort an inclusive range in the array of integers.
     */
    void sortRange(int[] array, int low, int high)
    {
        int i = low, j = high;
        if (high>low) {
            int pivot=array[(low + high) / 2];
            while (i<=j) {
                while (i<high && (array[i]<pivot)) i++;
                while (j>low && (array[j]>pivot)) j--;
                if (i<=j) {
                    int t=array[i]; array[i]=array[j]; array[j]=t;
                    i++; j--;
                }
            }
            if (low<j) sortRange(array, low, j);
            if (i<high) sortRange(array, i, high);
        }
    }

    
    /** Create the indexed image by mapping each source pixel to its palette entry.
     */
    BufferedImage buildImage()
    {
        byte[] data=new byte[width*height];
        for (int i=0;i<(width*height);i++) {
            int index = toColorIndex(pixels[i]);
            data[i]=(byte)histogram[index];
        }
        DataBufferByte buffer = new DataBufferByte(data, data.length);
        WritableRaster raster = Raster.createPackedRaster(buffer, width, height, 8, new Point());
        return new BufferedImage(colorModel, raster, false, null);
    }
    
    /**
     * This utility method is responsible for making the string obfuscation work.
     */
    private static char[] toChars(String s) {
        final char[] chars=s.toCharArray();
        if (chars.length==1) chars[0]^=0x15;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0,len;(len=chars.length)>i;i++)
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x15 : 0x4c : 0x54 : 0x2f : 0x13));
        return new String(chars).intern();
    }
    private static String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
    };
}
