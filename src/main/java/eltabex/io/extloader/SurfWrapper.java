package eltabex.io.extloader;

import java.awt.Color;

import pyroloader.IPyroSurface;
import pyroloader.PyroTexture;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;

/** A surface as the loader shows it. */
public class SurfWrapper implements IPyroSurface {

	private final DataStore d_store;

	private final Surface d_surf;

	public SurfWrapper(DataStore store, Surface surf) {
		d_store = store;
		d_surf = surf;
	}

	@Override
	public String getName() {
		return d_surf.getName();
	}

	@Override
	public Color getColor() {
		return d_surf.getColor();
	}

	@Override
	public PyroTexture getTexture() {
		Texture t = d_surf.getAttributes().getTexture(MatChannel.DIFFUSE);
		return t == null ? null : d_store.getTexture(t);
	}
}
