package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltabex.PyroMod;
import eltabex.domain.AFDSRecordObject;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.MatAttributes;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * A boundary condition (SURF): its color, its texture, what it does (its description) and the
 * species it injects. The FDS fields it doesn't hold are kept as its custom FDS props.
 */
public class Surface extends AFDSRecordObject implements IDirectDependent, IMaterial {

	static final long serialVersionUID = 1L;

	/** The color FDS gives a surface without RGB or COLOR. */
	public static final Color DEFAULT_COLOR = new Color(255, 204, 102);

	/** The FDS surface this one stands for, or null for a surface of the model. */
	private final PredefSurf d_predef;

	private Color d_color;

	/** The FDS color name the color was given by (COLOR), or null. */
	private String d_colorName;

	/** The texture, or null. */
	private Material d_appearance;

	/** What the surface does; null for a surface that releases nothing to burn. */
	private ASurfDesc d_desc;

	/** The species injected, or null. */
	private SpecInjList d_specInj;

	/** A surface that doesn't burn, in the default color. */
	public Surface(String name) {
		super(name, "SURF");
		d_predef = null;
		d_color = DEFAULT_COLOR;
	}

	/** The model's copy of a surface FDS defines. */
	Surface(PredefSurf predef) {
		// Package-private, so predefined surfaces are made only within this package; the FDS ID
		// serves as the name.
		super(predef.getFDSName(), "SURF");
		d_predef = predef;
		d_color = predef.getColor();
	}

	/** The FDS surface this one stands for, or null for a surface of the model. */
	public PredefSurf getPredefined() { return d_predef; }

	public boolean isPredefined() { return d_predef != null; }

	/** The color, with the surface's transparency as its alpha. */
	public Color getColor() { return d_color; }

	/** Sets the color; the color name, if any, is dropped. */
	public void setColor(Color c) {
		d_color = c;
		// Dropped so the name can't disagree with the new color.
		d_colorName = null;
		changedEvt();
	}

	/** The FDS color name the color was given by, or null. */
	public String getColorName() { return d_colorName; }

	/** Sets the color by an FDS color name, with the color it is shown in. */
	public void setColorName(String name, Color c) {
		d_colorName = name;
		d_color = c;
		changedEvt();
	}

	/** The texture, or null. */
	public Material getAppearance() { return d_appearance; }

	public void setAppearance(Material m) {
		d_appearance = m;
		changedEvt();
	}

	/** Rendered in its color, with its appearance's texture if it has one. */
	@Override
	public MatAttributes getAttributes() {
		// Builds a new attributes object on each call, sharing the appearance's cached texture;
		// the appearance's own color is not used.
		return new MatAttributes(d_color, d_appearance == null ? null : d_appearance.getAttributes().getTexture(MatChannel.DIFFUSE));
	}

	/** What the surface does; null for a surface that releases nothing to burn. */
	public ASurfDesc getSurfDesc() { return d_desc; }

	public void setSurfDesc(ASurfDesc desc) {
		d_desc = desc;
		changedEvt();
	}

	/** The species the surface injects, or null. */
	public SpecInjList getSpecInjection() { return d_specInj; }

	/** Sets the species injected (null: none); the list becomes this surface's. */
	public void setSpecInjection(SpecInjList list) {
		// Frees the old list only if this surface still owns it.
		if (d_specInj != null && d_specInj.getOwner() == this) d_specInj.setOwner(null);
		d_specInj = list;
		// Set after the old owner is cleared, so passing the current list again keeps it owned.
		if (list != null) list.setOwner(this);
		changedEvt();
	}

	/** A copy with its own species list. */
	@Override
	public Object clone() {
		// Shares the appearance and the description, which is immutable. The species list is
		// copied and given to the new surface, as its clone has no owner.
		Surface s = (Surface) super.clone();
		if (d_specInj != null) {
			s.d_specInj = d_specInj.clone();
			s.d_specInj.setOwner(s);
		}
		return s;
	}

	/**
	 * The surface needs its species list, and the materials and particles its custom FDS props
	 * name (MATL_ID, PART_ID), as these are written only when something uses them.
	 */
	@Override
	public void takeDepSnapshot(DepList dep) {
		dep.add(DLink.REQUIRED, d_specInj);
		// The links to named materials and particles are worked out afresh from the custom props
		// on each snapshot.
		dep.add(DLink.WEAK, customRefs("MATL_ID", PyroMod::getMaterialMgr));
		dep.add(DLink.WEAK, customRefs("PART_ID", PyroMod::getPartList));
	}

	/** A quoted FDS string: its text. */
	private static final Pattern QUOTED = Pattern.compile("'([^']*)'|\"([^\"]*)\"");

	/**
	 * The objects of the model's list that the custom FDS field (or its indexed forms, such as
	 * MATL_ID(1,1)) names; none when the surface is in no model.
	 */
	private <T extends IPyroObject> List<T> customRefs(String field, Function<PyroMod, Composite<T>> list) {
		List<T> out = new ArrayList<>();
		// A surface in no model, or whose parent has no model, names nothing.
		PyroMod model = getParent() == null ? null : getParent().getDomain();
		if (model == null) return out;
		for (Map.Entry<String, String> e : getCustomFDSProps("SURF").getProps().entrySet()) {
			// Matches MATL_ID and MATL_ID(...), but not a longer field name such as MATL_ID_X.
			if (!e.getKey().equals(field) && !e.getKey().startsWith(field + "(")) continue;
			Matcher m = QUOTED.matcher(e.getValue());
			// A value may quote several IDs, in single or double quotes, and each is looked up by
			// name. Example: MATL_ID(1,1:2)='A','B' yields A and B, each once.
			while (m.find()) {
				// Group 1 holds single-quoted text and group 2 double-quoted text; IDs the model
				// lacks are skipped.
				T obj = list.apply(model).get(m.group(1) != null ? m.group(1) : m.group(2));
				if (obj != null && !out.contains(obj)) out.add(obj);
			}
		}
		return out;
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		// Only the species list has replacement rules here; the materials and particles named in
		// custom props keep every offered replacement.
		if (obj instanceof SpecInjList) Util.keepIfNullOr(replacements, SpecInjList.class);
	}

	/** Takes the replacing species list instead of its own. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		// setSpecInjection is passed as the setter, so a replacement list also takes ownership.
		return AReplaceRefTask.ofRef(d_specInj, old, repl, this::setSpecInjection);
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		// Nothing to update; references in the custom props are read afresh on each snapshot.
		return EmptyTask.INSTANCE;
	}
}
