/*
 * Converts XML graph files named on the command line into PNG, SVG, Flash or PDF output, handling
 * the arguments strictly left to right. Option arguments change the output type, PNG compression
 * level, silent flag and background colour, and each file argument is rendered with the settings
 * in force when it is reached. For every file, an XMLGraph parses the input, its Graph is drawn
 * onto the output object chosen by type, and the result goes to a file named from the input URL or
 * to standard output.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;

import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;
import org.galteza.pdf2.PDFStyle;
import org.xml.sax.InputSource;

/**
 * Command-line tool to turn XML graph files into PNG, SVG, Flash or PDF output.
 * <p>Each file argument is the name of a local or remote XML file, or the standard
 * input. The output name is based on the input file name and the selected output format.
 * Unless running silently, the output filename is printed to STDERR.
 */
public class GraphTool {
    
    /**
     * Text constants built once at class load by passing each literal through xorChars and
     * xorDecode; code refers to them only by index.
     */
    private final static String[] strings = 
      {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
      };

    /**
     * With no arguments only the version and usage lines are printed to standard error. Defaults
     * are PNG output, compression level 0, messages on and a null background colour.
     */
    public static void main(String argv[]) throws Exception {
        String type = strings[20];
        int compressLevel = 0;
        boolean isSilent = false;
        Color backgroundColor = null;
        if(argv.length == 0) {
            System.err.println(strings[11]+Graph.VERSION);
            System.err.println(strings[19]);
        } else {
            // Options are tested in this order, so an argument equal to strings[18] is caught by
            // the exact test before the prefix test; any argument matching no option is treated as
            // an input name.
            for(int arg = 0; arg<argv.length; arg++) {
                if(argv[arg].equals(strings[7])) {
                    isSilent = true;
                } else if(argv[arg].equals(strings[6])) {
                    type = strings[10];
                } else if(argv[arg].equals(strings[18])) {
                    type = strings[20];
                    compressLevel = 0;
                } else if(argv[arg].startsWith(strings[18])) {
                    // Everything after the first twelve characters is parsed as the level; a
                    // non-numeric tail makes parseInt throw, and values outside 0 to 256 inclusive
                    // are rejected.
                    String s = argv[arg].substring(12);
                    compressLevel = Integer.parseInt(s);
                    if(compressLevel < 0 || compressLevel > 256)
                        throw new IllegalArgumentException(argv[arg]);
                    type = strings[20];
                } else if(argv[arg].equals(strings[21])) {
                    type = strings[14];
                } else if(argv[arg].equals(strings[4])) {
                    type = strings[17];
                } else if(argv[arg].equals(strings[16]) || argv[arg].equals(strings[3])) {
                    // Either argument clears a background set earlier, so later files are drawn
                    // without one.
                    backgroundColor = null;
                } else if(argv[arg].startsWith(strings[13])) {
                    // The first five characters are dropped and the rest goes to Color.decode,
                    // which accepts decimal, 0x, # or leading-zero octal forms; one special value
                    // is first replaced, and unparsable text throws NumberFormatException.
                    String s = argv[arg].substring(5);
                    if(s.equals(strings[12])) s = strings[5];
                    backgroundColor = Color.decode(s);
                } else {
                    OutputStream out;
                    InputSource in;
                    // This argument selects standard input and standard output, so no output name
                    // is printed and no file is created.
                    if(argv[arg].equals("")) {
                        in = new InputSource(System.in);
                        out = System.out;
                    } else {
                        // A relative name is resolved against a base URL while a complete URL is
                        // opened as given; the system id lets the parser resolve references
                        // relative to the input.
                        URL url = localUrl(argv[arg]);
                        in = new InputSource(url.openStream());
                        in.setSystemId(url.toString());
                        String outputfile = outputName(url, type);
                        if(!isSilent)
                            System.err.println(strings[15]+outputfile+"");
                        out = new FileOutputStream(outputfile);
                      }

                    XMLGraph xg = new XMLGraph();
                    xg.parse(in);
                    Graph graph = xg.getGraph();
                    // type is only ever assigned from strings entries, so these identity
                    // comparisons pick the branch for the last type option seen.
                    if(type == strings[10]) {
                        SVGOutput output = new SVGOutput(xg.getWidth(), xg.getHeight(), backgroundColor);
                        graph.draw(output);
                        output.writeSVG(new OutputStreamWriter(out, strings[8]),true);
                    } else if(type == strings[20]) {
                        ImageOutput output = new ImageOutput(xg.getWidth(), xg.getHeight(), backgroundColor);
                        graph.draw(output);                             
                        output.writePNG(out, compressLevel);                
                    } else if(type == strings[14]) {
                        FlashOutput output = new FlashOutput(xg.getWidth(), xg.getHeight(), backgroundColor);
                        graph.draw(output);
                        output.writeFlash(out);
                    } else if(type == strings[17]) {   
                        try {
                            // The class named by strings[2] is looked up first, so a missing PDF
                            // library is reported as an IllegalArgumentException before any PDF
                            // object is created.
                            Class.forName(strings[2]);
                        } catch(ClassNotFoundException e) {
                            throw new IllegalArgumentException(strings[9]);
                        }
                        PDF pdf = new PDF();
                        PDFPage page = pdf.newPage(xg.getWidth(), xg.getHeight());
                        
                        PDFCanvas canvas = new PDFCanvas(xg.getWidth(), xg.getHeight());
                        // The background is filled over the whole canvas before the graph is
                        // drawn, so the graph appears on top.
                        if(backgroundColor != null) {
                            PDFStyle style = new PDFStyle();
                            style.setFillColor(backgroundColor);
                            canvas.setStyle(style);
                            canvas.drawRectangle(0,0,canvas.getWidth(),canvas.getHeight());
                        }
                        graph.draw(new PDFOutput(canvas));
                        page.drawCanvas(canvas,0,0,page.getWidth(),page.getHeight());
                        pdf.render(out);
                    }
                    // After writing to standard output the method returns at once, so later
                    // arguments are not processed; file outputs are closed and the loop continues.
                    if(out == System.out) {
                        out.flush();
                        return;
                    } else {
                        out.close();
                    }
                }
            }
        }
    }

    /**
     * The base is built from strings[23] and two system properties; the URL(URL, String)
     * constructor keeps an absolute name unchanged and resolves a relative one against the base.
     */
    private final static URL localUrl(String name) throws IOException {
        URL base = new URL(strings[23]+System.getProperty(strings[22])+System.getProperty(strings[24]));
        return new URL(base, name);
    }

    /**
     * Appends the output type to a name taken from the input URL. For the protocol in strings[1]
     * the full path is kept, less its last four characters when it ends with strings[0] in any
     * letter case; other URLs keep a trailing part of the path, falling back to url.getFile() if
     * the URL is not a valid URI.
     */
    private final static String outputName(URL url, String suffix) {
        if(url.getProtocol().equals(strings[1])) {
            String file = url.getFile();
            if(file.toLowerCase().endsWith(strings[0]))
                file = file.substring(0, file.length()-4);
            return file + "" + suffix;
        } else {
            String file;
            try {
                file = URI.create(url.toString()).getPath();
                if (file.lastIndexOf("") >= 0)                  
                    file = file.substring(file.lastIndexOf("") + 1);
            } catch (Throwable e) { // try to get a name even if we're handed an invalid URL 
                file = url.getFile();
            }
            return file + "" + suffix;
        }
    }

    /*
     * Decode the scrambled string constants
     */

    private static char[] xorChars(String str) {
        // A one-character input is first xored with 0x12; xorDecode then changes the array in
        // place.
        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x12;
        return chars;
    }
    
    private static String xorDecode(char[] chars) {
        // Each character is xored with one of five keys picked by its index modulo 5, so indexes
        // 0, 5 and 10 use 'T'.
        for(int i=0,l=chars.length;i<l;i++) {
            switch(i % 5) {
            case 0: chars[i] = (char)(chars[i] ^ 'T'); break;
            case 1: chars[i] = (char)(chars[i] ^ '('); break;
            case 2: chars[i] = (char)(chars[i] ^ 5); break;
            case 3: chars[i] = (char)(chars[i] ^ '}'); break;
            default: chars[i] = (char)(chars[i] ^ 0x12); break; 
            }
        }
        // Interning makes equal results the same object, which the identity comparisons in main
        // rely on.
        return new String(chars).intern();
    }
}
