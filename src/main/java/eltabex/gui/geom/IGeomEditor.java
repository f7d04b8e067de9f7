package eltabex.gui.geom;

import java.util.Collection;

import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.guiPanel;

/**
 * A tab of the properties dialog that edits the geometry of the selected objects.
 *
 * @param <G> the kind of geometry the editor applies to
 */
public interface IGeomEditor<G> {

	/** The tab's title. */
	String getGeomName();

	/** The faces of the geometry the editor names. */
	int getNumFaces();

	String[] getFaceNames();

	/** The order of the geometry's faces as getFaceNames lists them; null for none. */
	int[] getFaceOrder(IGeomNode geom);

	/** Whether the entries are valid for the objects; with showUi an invalid one is reported. */
	boolean validateData(Collection<? extends IPyroGeomSrc> objs, boolean showUi, boolean inApply);

	/**
	 * ModelObjectDialog brings this panel to the front when validateData fails.
	 */
	guiPanel getPanel();

	/** Shows the objects' values. */
	void load(Collection<? extends IPyroGeomSrc> objs);

	/** Writes the values shown into the objects. */
	void save(Collection<? extends IPyroGeomSrc> objs);
}
