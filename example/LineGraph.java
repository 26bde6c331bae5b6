import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.galteza.graph2.AxesGraph;
import org.galteza.graph2.ImageOutput;
import org.galteza.graph2.LineSeries;
import org.galteza.graph2.Style;
import org.galteza.graph2.TextStyle;

/** Builds a line graph and writes it as a PNG: java -cp ... example/LineGraph.java [file.png] */
public class LineGraph {
    public static void main(String[] args) throws Exception {
        AxesGraph graph = new AxesGraph();
        LineSeries series = new LineSeries("sales");
        series.set(1, 3);
        series.set(2, 5);
        series.set(3, 4);
        series.set(4, 8);
        series.setStyle(new Style(Color.red));
        graph.addSeries(series);
        // the default axis font is named by a hidden string: give the axes a font name
        // ("-font" stands for the style suffix that ImageOutput cuts off every name)
        for (int i = 0; i < 5; i++)
            graph.getAxis(i).setToothTextStyle(new TextStyle("SansSerif-font", 10, Color.black));

        ImageOutput output = new ImageOutput(400, 300);
        graph.draw(output);
        try (OutputStream out = new FileOutputStream(args.length > 0 ? args[0] : "line.png")) {
            output.writePNG(out, 0);
        }
    }
}
