package eltabex.io.extloader;

import java.awt.Color;

import pyroloader.IPyroPrimProps;
import pyroloader.IPyroSurface;
import pyroloader.PyroTexture;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;

/** The display properties of primitives as the loader shows them. */
public class PrimPropWrapper implements IPyroPrimProps {

	private final DataStore d_store;

	private final IPrimProps d_props;

	public PrimPropWrapper(DataStore store, IPrimProps props) {
		d_store = store;
		d_props = props;
	}

	/** The props' colour, else their material's. */
	@Override
	public Color getColor() {
		IMaterial m = d_props.getMaterial();
		return d_props.getColor() != null || m == null ? d_props.getColor() : m.getAttributes().getDiffuseColorWithOpacity();
	}

	@Override
	public IPyroSurface getSurface() {
		return d_props.getMaterial() instanceof Surface ? d_store.getSurface((Surface) d_props.getMaterial()) : null;
	}

	@Override
	public PyroTexture getTexture() {
		IMaterial m = d_props.getMaterial();
		Texture t = m == null ? null : m.getAttributes().getTexture(MatChannel.DIFFUSE);
		return t == null ? null : d_store.getTexture(t);
	}
}
