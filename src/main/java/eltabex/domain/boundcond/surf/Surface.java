package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * A boundary condition (SURF): its color, its texture, what it does (its description) and the
 * species it injects. The FDS fields it doesn't hold are kept as its custom FDS props.
 */
public class Surface extends NamedPyroObject implements ICustomFDSPropsContainer, IDirectDependent, IPropsSrc {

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

	/** What the surface does; null for the predefined surfaces. */
	private ASurfDesc d_desc;

	/** The species injected, or null. */
	private SpecInjList d_specInj;

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	/** A surface that doesn't burn, in the default color. */
	public Surface(String name) {
		super(name);
		d_predef = null;
		d_color = DEFAULT_COLOR;
		d_desc = new GeneralSurfDesc();
	}

	/** The model's copy of a surface FDS defines. */
	Surface(PredefSurf predef) {
		super(predef.getFDSName());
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

	/** What the surface does; null for the predefined surfaces. */
	public ASurfDesc getSurfDesc() { return d_desc; }

	public void setSurfDesc(ASurfDesc desc) {
		d_desc = desc;
		changedEvt();
	}

	/** The species the surface injects, or null. */
	public SpecInjList getSpecInjection() { return d_specInj; }

	/** Sets the species injected (null: none); the list becomes this surface's. */
	public void setSpecInjection(SpecInjList list) {
		if (d_specInj != null && d_specInj.getOwner() == this) d_specInj.setOwner(null);
		d_specInj = list;
		if (list != null) list.setOwner(this);
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add("SURF");
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) { return d_customProps; }

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		d_customProps = props;
		changedEvt();
	}

	/** A copy with its own species list. */
	@Override
	public Object clone() {
		Surface s = (Surface) super.clone();
		if (d_specInj != null) {
			s.d_specInj = d_specInj.clone();
			s.d_specInj.setOwner(s);
		}
		return s;
	}

	/** The surface needs its species list. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		dep.add(DLink.REQUIRED, d_specInj);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		if (obj instanceof SpecInjList) Util.keepIfNullOr(replacements, SpecInjList.class);
	}

	/** Takes the replacing species list instead of its own. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (old != d_specInj) return EmptyTask.INSTANCE;
		return new AReplaceRefTask<SpecInjList>(old, repl) {
			@Override
			protected void set(SpecInjList l) {
				setSpecInjection(l);
			}
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		return EmptyTask.INSTANCE;
	}
}
