/*
 * Holds a named camera pose; eye, target and up are copied on the way in and on the way out, so
 * neither the caller's points nor those returned by the getters can change a stored view.
 */
package eltabex.domain.view;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.NamedPyroObject;

/** A saved camera view of the model. */
public class View extends NamedPyroObject {

	static final long serialVersionUID = 1L;

	private final Point3d d_eye;

	private final Point3d d_target;

	private final Vector3d d_up;

	public View(String name, Point3d eye, Point3d target, Vector3d up) {
		super(name);
		d_eye = new Point3d(eye);
		d_target = new Point3d(target);
		d_up = new Vector3d(up);
	}

	public Point3d getEye() { return new Point3d(d_eye); }

	public Point3d getTarget() { return new Point3d(d_target); }

	public Vector3d getUp() { return new Vector3d(d_up); }
}
