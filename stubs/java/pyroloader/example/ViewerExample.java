/*
 * Stand-in for the results viewer (the host program that loads models through pyroloader, not to
 * be had): loads the model or FDS file named on the command line as the viewer does, prints the
 * summary, then each geometry object and surface with its triangles, colours and textures.
 */
package pyroloader.example;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Set;

import pyroloader.IPyroDataStore;
import pyroloader.IPyroGeomNode;
import pyroloader.IPyroGeomSrc;
import pyroloader.IPyroPrimProps;
import pyroloader.IPyroSurface;
import pyroloader.PyroLoadOptions;
import pyroloader.PyroTexture;

import eltabex.io.extloader.DataStore;

/** Loads a file through the loader interface and prints what the viewer would show. */
public final class ViewerExample {

    private ViewerExample() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ViewerExample <model file | FDS input file (.fds)>");
            System.exit(2);
        }
        IPyroDataStore store = new DataStore();
        PyroLoadOptions opts = new PyroLoadOptions("Results viewer example", null, null, true, false);
        if (args[0].toLowerCase().endsWith(".fds")) {
            store.readFDS(args[0], opts);
        } else {
            store.readEltaBex(args[0], opts);
        }
        store.printSummary(System.out);
        for (IPyroGeomSrc src : store.getGeomObjs()) {
            int[] prims = src.getGeom().getTrianglePrims();
            Set<String> looks = new LinkedHashSet<>();
            for (int p : prims) {
                looks.add(describe(src.getProps(p)));
            }
            int[] tree = walk(src.getNode());
            System.out.println("Object " + src.getName() + ": " + tree[1] + " triangles in " + tree[0]
                + " node(s), " + (looks.isEmpty() ? "no faces" : "shown " + String.join("; ", looks)));
        }
        for (IPyroSurface s : store.getSurfaces()) {
            System.out.println("Surface " + s.getName() + ": " + rgb(s.getColor()) + texture(s.getTexture()));
        }
    }

    private static String describe(IPyroPrimProps p) {
        if (p == null) return "without properties";
        return rgb(p.getColor()) + (p.getSurface() != null ? " surface " + p.getSurface().getName() : "")
            + texture(p.getTexture());
    }

    /** The numbers of nodes and of triangles of the tree. */
    private static int[] walk(IPyroGeomNode n) {
        int[] count = { 1, n.getGeom().getTrianglePrims().length };
        for (IPyroGeomNode c : n.getChildren()) {
            int[] sub = walk(c);
            count[0] += sub[0];
            count[1] += sub[1];
        }
        return count;
    }

    private static String rgb(Color c) {
        return c == null ? "no colour" : "rgba(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha() + ")";
    }

    private static String texture(PyroTexture t) {
        if (t == null) return "";
        return " texture " + t.filename + " (" + (t.data == null ? "image not read" : t.data.length + " bytes") + ", "
            + t.mode + ", " + t.wrap + ")";
    }
}
