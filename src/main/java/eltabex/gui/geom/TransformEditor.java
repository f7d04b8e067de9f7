/*
 * Edits the local transform shared by a set of geometry sources as a location, a rotation axis and
 * angle, and a per-axis scale. load(objs) reads the transform through xformProp, decomposes its
 * matrix and fills the fields, leaving blanks for parts it cannot show. save(objs) rebuilds a
 * matrix from the fields and writes it back through the same property. A zero axis or zero scale
 * is rejected only by validateData, not by save(). isNeeded lets callers skip this editor when
 * every source has an identity transform.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.IPyroGeomSrc;
import eltabex.geom.Geometry;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.MatrixXform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.PropertyUtil;
import thunderheadeng.util.theUtil;

public class TransformEditor extends guiPanel implements IGeomEditor<IGeom> {
    private static final long serialVersionUID = -218588775812816631L;

    private final Point3DPanel d_rotAxisPnl;
    private final ValueField<UnitDouble> d_rotAngleFld;
    private final Point3DPanel d_offsetPnl;
    private final Point3DPanel d_scalePnl;

    /**
     * Reads each source's local transform and writes one back through applyLocalTransform. A null
     * value, which save() produces when any field is blank, leaves the source's geometry
     * unchanged.
     */
    private final PropertyUtil.IProp<IPyroGeomSrc, TransformInfo> xformProp = new PropertyUtil.AProp<IPyroGeomSrc, TransformInfo>(IPyroGeomSrc.class) {
        @Override
        public Object get(IPyroGeomSrc obj) {
            return obj.getGeom().getLocalTransform();
        }

        @Override
        public void set(IPyroGeomSrc obj, TransformInfo value) {
            if (value == null)
                return;
            obj.setGeom(obj.getGeom().applyLocalTransform(value.xform));
        }
    };

    public TransformEditor() {
        super(new GridBagLayout());

        d_offsetPnl = new Point3DPanel(Intl.intl("Location")+":", true);
        d_rotAxisPnl = new Point3DPanel(Intl.intl("Rotation Axis")+":", true, 28);
        guiLabel rotAngleLbl = new guiLabel(Intl.intl("Rotation Angle")+":");
        d_rotAngleFld = ValueFields.udFld(0.0, SI.RADIAN, UnitSystem.getSource(29));
        // Null is allowed so load() can show the angle blank when no rotation is decomposed or no
        // common transform is loaded.
        d_rotAngleFld.setNullAllowed(true);
        d_scalePnl = new Point3DPanel(Intl.intl("Scale")+":", true, 28);

        // Rows run 0 location, 1 rotation axis, 2 rotation angle, 3 scale.
        int srcY = 0;
        d_offsetPnl.addToPanel(this, 0, srcY);
        d_rotAxisPnl.addToPanel(this, 0, ++srcY);
        srcY++;
        GridBagUtil.add(this, rotAngleLbl, 0, srcY, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_rotAngleFld, 2, srcY, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        d_scalePnl.addToPanel(this, 0, ++srcY);
        GridBagUtil.addGlue(this);
    }

    /**
     * True if at least one source has a non-identity local transform; an empty collection gives
     * false.
     */
    public static boolean isNeeded(Collection<? extends IPyroGeomSrc> sources) {
        return sources.stream().anyMatch(s -> !s.getGeom().getLocalTransform().isIdentity());
    }

    @Override
    public String getGeomName() {
        return Intl.intl("Transformation");
    }

    @Override
    public int getNumFaces() {
        return 0;
    }

    @Override
    public String[] getFaceNames() {
        return new String[0];
    }

    @Override
    public int[] getFaceOrder(IGeomNode geom) {
        return null;
    }

    @Override
    public boolean validateData(Collection<? extends IPyroGeomSrc> objs, boolean showUi, boolean doUndo) {
        // Blank (null) fields pass. Only a filled-in axis of zero length, such as (0,0,0), is
        // rejected, because it gives no direction to rotate about.
        UnitPoint3D axis = d_rotAxisPnl.save();
        if (axis != null && axis.x()==0 && axis.y()==0 && axis.z()==0) {
            if (showUi)
                JOptionPane.showMessageDialog(getParent(), Intl.intl("The rotation axis must have non-zero length."), Intl.intl("Invalid Rotation Axis"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Any zero component, such as (1,0,1), would zero a whole column of the matrix built in
        // save() and make it singular.
        UnitPoint3D scale = d_scalePnl.save();
        if (scale != null && (scale.x()==0 || scale.y()==0 || scale.z()==0)) {
            if (showUi)
                JOptionPane.showMessageDialog(getParent(), Intl.intl("The scale must be non-zero in every dimension."), Intl.intl("Invalid Scale"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public guiPanel getPanel() {
        return this;
    }

    private void load(ITransform xform) {
        if (xform == null) {
            d_rotAngleFld.setValue(null);
            d_rotAxisPnl.load(null);
            d_offsetPnl.load(null);
            d_scalePnl.load(null);
        } else {
            // The matrix is split into translation, axis-angle rotation and scale with a tolerance
            // of 1e-9. One-element arrays hold the callback results because the lambdas can only
            // write through effectively final locals.
            Matrix4d m = xform.toMatrix(false);

            final AxisAngle4d[] angleAxis = {null};
            final UnitPoint3D[] offset = {null};
            final UnitPoint3D[] scale = {null};
            GeomUtil.decompose(m, 1e-9, of -> offset[0] = new UnitPoint3D(of, Geometry.LU), aa -> angleAxis[0] = aa, s -> scale[0] = new UnitPoint3D(s, Unit.ONE));

            // If no rotation is reported, the axis and angle are both blanked, and save() then
            // returns null until the user fills them in.
            if (angleAxis[0] != null) {
                AxisAngle4d a = angleAxis[0];
                d_rotAngleFld.setValue(new UnitDouble(a.angle, SI.RADIAN));
                // The axis is shown normalized, so a decomposed (0,0,2) displays as (0,0,1).
                Vector3d axis = new Vector3d(a.x, a.y, a.z);
                axis.normalize();
                d_rotAxisPnl.load(new UnitPoint3D(axis.x, axis.y, axis.z, Unit.ONE));
            } else {
                d_rotAngleFld.setValue(null);
                d_rotAxisPnl.load(null);
            }

            // An offset is expected from every decomposition. Scale may stay null, which leaves
            // the scale panel blank.
            assert offset[0] != null;
            d_offsetPnl.load(offset[0]);
            d_scalePnl.load(scale[0]);
        }
    }

    /**
     * Returns the common scale and ignores zero components. (2,0,2.000001) gives 2, (0,0,5) gives
     * 5 and all zeros give 0. Nonzero components that differ by more than 1e-5, like (1,2,1), give
     * NaN.
     */
    private static double getScale(double sx, double sy, double sz) {
        if (sx == 0 && sy == 0 && sz == 0)
            return 0;
        else if (sx == 0 && sy == 0)
            return sz;
        else if (sx == 0 && sz == 0)
            return sy;
        else if (sy == 0 && sz == 0)
            return sx;
        else if (sx == 0)
            return theUtil.eq(sy, sz, 1e-5) ? sy : Double.NaN;
        else if (sy == 0)
            return theUtil.eq(sx, sz, 1e-5) ? sx : Double.NaN;
        else if (sz == 0)
            return theUtil.eq(sx, sy, 1e-5) ? sx : Double.NaN;
        else
            return theUtil.eq(sx, sy, 1e-5) && theUtil.eq(sx, sz, 1e-5) ? sx : Double.NaN;
    }

    /**
     * Returns null if any field is blank. Otherwise it sets the rotation first, then the
     * translation, then scales the rotation columns.
     */
    private ITransform save() {
        UnitPoint3D axis = d_rotAxisPnl.save();
        UnitDouble angle = d_rotAngleFld.getValue();
        UnitPoint3D offset = d_offsetPnl.save();
        UnitPoint3D scale = d_scalePnl.save();
        if (axis == null || angle == null || offset == null || scale == null)
            return null;

        Matrix4d xform = new Matrix4d();
        xform.setIdentity();
        // On the fresh identity matrix this fills the upper 3x3 block with the pure rotation for
        // the axis and the angle in radians.
        xform.setRotation(new AxisAngle4d(axis.x(), axis.y(), axis.z(), angle.getValue(SI.RADIAN)));

        xform.m03 = offset.x(Geometry.LU);
        xform.m13 = offset.y(Geometry.LU);
        xform.m23 = offset.z(Geometry.LU);

        // Scaling column j by scale component j gives R·S, so points are scaled along the local
        // axes before they are rotated. With a zero angle and scale (2,1,1), m00 becomes 2 and the
        // other diagonal entries stay 1.
        xform.m00 *= scale.x();
        xform.m10 *= scale.x();
        xform.m20 *= scale.x();

        xform.m01 *= scale.y();
        xform.m11 *= scale.y();
        xform.m21 *= scale.y();

        xform.m02 *= scale.z();
        xform.m12 *= scale.z();
        xform.m22 *= scale.z();

        return new MatrixXform(xform).optimize();
    }

    @Override
    public void load(Collection<? extends IPyroGeomSrc> objs) {
        // Any result other than an ITransform is treated as null, which blanks every field.
        Object xform = PropertyUtil.getProperty(xformProp, objs);
        if (!(xform instanceof ITransform))
            xform = null;

        load((ITransform)xform);
    }

    @Override
    public void save(Collection<? extends IPyroGeomSrc> objs) {
        // A null transform becomes a null TransformInfo, which xformProp.set ignores, so blank
        // fields leave every object's geometry as it was.
        ITransform xform = save();
        TransformInfo info = xform != null ? xform.getInfo() : null;
        PropertyUtil.setProperty(xformProp, info, objs);
    }
}
