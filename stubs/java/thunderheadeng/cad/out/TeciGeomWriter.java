/*
 * Stand-in for thunderheadeng.cad.out.TeciGeomWriter (the maker's library, not to be had):
 * writes results geometry for the results viewer in a plain text format.
 *
 * The format, line by line (numbers with a dot as decimal separator):
 *   TECIGEOM 1
 *   ERRORS <edge error> <face error>       the tessellation tolerances used, in metres
 *   OBJECTS <number of objects>
 * then for each object:
 *   OBJECT <type> "<name>"                 type: GENERIC, FDS_MESH, FDS_OBST or FDS_VENT;
 *                                          a " or \ in the name is escaped with \
 *   TAGS <count> <tag> ...                 the FDS tags (an obstruction's meshes, a vent's index)
 *   TRIANGLES <count>
 *   <x1> <y1> <z1> <x2> <y2> <z2> <x3> <y3> <z3> <r> <g> <b> <a>
 *                                          one line a triangle, wound counter-clockwise about
 *                                          its front; colour channels 0..255
 *   END
 */
package thunderheadeng.cad.out;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/** Writes results geometry files. */
public final class TeciGeomWriter {

    private TeciGeomWriter() {}

    /** What an object is to the results viewer. */
    public enum Type { GENERIC, FDS_MESH, FDS_OBST, FDS_VENT }

    /** An object that gives its own name and display geometry; written as {@link Type#GENERIC}. */
    public interface IVisObj {
        String getName();

        DisplayGeom getDisplayGeom(IDisplayProps props);
    }

    /** How finely geometry is tessellated; also the display settings objects are asked with. */
    public static class Options implements IDisplayProps {

        /** How far tessellated edges may stray from curves. */
        public final double edgeError;

        /** How far tessellated faces may stray from curved faces. */
        public final double faceError;

        public Options(double edgeError, double faceError) {
            this.edgeError = edgeError;
            this.faceError = faceError;
        }
    }

    /** An object to write, with its display geometry and tags. */
    public static class DefaultObj {

        public final Type type;

        public final String name;

        public final DisplayGeom geom;

        public final Collection<Integer> tags;

        public DefaultObj(Type type, String name, DisplayGeom geom, Collection<Integer> tags) {
            this.type = type;
            this.name = name;
            this.geom = geom;
            this.tags = tags;
        }
    }

    /** Writes the objects, then the others (as generic objects, shown with the options), to the file. */
    public static void writeVis(File file, Options opts, Collection<? extends DefaultObj> objs,
            Collection<? extends IVisObj> others) throws IOException {
        List<DefaultObj> all = new ArrayList<>(objs);
        for (IVisObj o : others) all.add(new DefaultObj(Type.GENERIC, o.getName(), o.getDisplayGeom(opts), new ArrayList<>()));
        try (PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(file)))) {
            w.println("TECIGEOM 1");
            w.println("ERRORS " + num(opts.edgeError) + " " + num(opts.faceError));
            w.println("OBJECTS " + all.size());
            for (DefaultObj o : all) {
                w.println("OBJECT " + o.type + " \"" + o.name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                StringBuilder tags = new StringBuilder("TAGS " + o.tags.size());
                for (Integer t : o.tags) tags.append(' ').append(t);
                w.println(tags);
                List<String> tris = triangles(o.geom, opts.faceError);
                w.println("TRIANGLES " + tris.size());
                for (String t : tris) w.println(t);
                w.println("END");
            }
        }
    }

    /** The lines of the faces' triangles, front by the faces' orientation. */
    private static List<String> triangles(DisplayGeom geom, double error) {
        IGeomNode flat = geom.node.flatten();
        IElemSource<?> orient = flat.getElements(Elements.ORIENT);
        List<IGeom> prims = GeomUtil.explode(flat.getLocalGeom(), IPrimitive.class);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < prims.size(); i++) {
            if (!(prims.get(i) instanceof IFace)) continue;
            Color c = color(geom.props.get(i));
            boolean flip = orient.getPrimElement(i) == Elements.Orient.CW;
            Mesh m = ((IFace) prims.get(i)).triangulate(error);
            for (int k = 0; k + 2 < m.indices.length; k += 3) {
                Point3d a = m.vertices[m.indices[k]];
                Point3d b = m.vertices[m.indices[k + (flip ? 2 : 1)]];
                Point3d d = m.vertices[m.indices[k + (flip ? 1 : 2)]];
                out.add(pt(a) + " " + pt(b) + " " + pt(d) + " " + c.getRed() + " " + c.getGreen() + " " + c.getBlue()
                    + " " + c.getAlpha());
            }
        }
        return out;
    }

    /** The props' colour, else their material's diffuse colour, else grey. */
    private static Color color(IPrimProps p) {
        Color c = p == null ? null : p.getColor();
        if (c == null && p != null && p.getMaterial() != null) c = p.getMaterial().getAttributes().getDiffuseColorWithOpacity();
        return c != null ? c : Color.GRAY;
    }

    private static String pt(Point3d p) {
        return num(p.x) + " " + num(p.y) + " " + num(p.z);
    }

    private static String num(double v) {
        return String.format(Locale.US, "%g", v);
    }
}
