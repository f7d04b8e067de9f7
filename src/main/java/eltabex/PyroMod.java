package eltabex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import eltabex.domain.Composite;
import eltabex.domain.ExSpecList;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.Zone;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.boundcond.mat.BCMaterial;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.SurfaceList;
import eltabex.domain.controls.IControl;
import eltabex.domain.devices.DeviceProp;
import eltabex.domain.devices.IDevice;
import eltabex.domain.output.BoundaryOutput;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.MeasureStat;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.Profile;
import eltabex.domain.output.Slice;
import eltabex.domain.particle.Particle;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.view.ViewList;

/**
 * The model: every object of a simulation, grouped in lists, with the text of the FDS records
 * kept as they are (the additional records), and the events that tell the views of changes.
 */
public class PyroMod {

	/** The model's content has changed. */
	public static final String EVT_MODEL_CHANGED = "MODEL_CHANGED";

	/** The model's file name has changed. */
	public static final String EVT_FILENAME_CHANGED = "FILENAME_CHANGED";

	/** The preferences have changed. */
	public static final String EVT_PREFS_CHANGED = "PREFS_CHANGED";

	/** Hears the model's events. */
	public interface IListener {
		void changed(Object source, Object[] events);
	}

	/** The model's event channel. */
	public class Events {

		private final List<IListener> d_listeners = new CopyOnWriteArrayList<>();

		public void addListener(IListener l) { d_listeners.add(l); }

		public void removeListener(IListener l) { d_listeners.remove(l); }

		/** Tells the listeners of the events, or keeps them for the end of a pause. */
		public void changed(Object source, Object[] events) {
			if (!d_pauses.isEmpty()) {
				d_pendingEvents.addAll(Arrays.asList(events));
				return;
			}
			for (IListener l : d_listeners) l.changed(source, events);
		}
	}

	private final Events d_events = new Events();

	/** Per pause, whether the events held back are sent at its end. */
	private final Deque<Boolean> d_pauses = new ArrayDeque<>();

	private final Set<Object> d_pendingEvents = new LinkedHashSet<>();

	private final List<Composite<?>> d_lists = new ArrayList<>();

	private final ExSpecList d_specs = list(new ExSpecList());
	private final ReactionList d_reactions = list(new ReactionList());
	private final Composite<Grid> d_grids = list(new Composite<>(Intl.intl("Meshes"), Grid.class));
	private final Composite<Zone> d_zones = list(new Composite<>(Intl.intl("Pressure Zones"), Zone.class));
	private final SurfaceList d_surfaces = list(new SurfaceList());
	private final Composite<BCMaterial> d_materials = list(new Composite<>(Intl.intl("Materials"), BCMaterial.class));
	private final Composite<Particle> d_particles = list(new Composite<>(Intl.intl("Particles"), Particle.class));
	private final Composite<IPyroObject> d_objects = list(new Composite<>(Intl.intl("Model"), IPyroObject.class));
	private final Composite<IDevice> d_devices = list(new Composite<>(Intl.intl("Devices"), IDevice.class));
	private final Composite<IControl> d_controls = list(new Composite<>(Intl.intl("Controls"), IControl.class));
	private final Composite<DeviceProp> d_heatLinks = list(new Composite<>(Intl.intl("Heat Detector Links"), DeviceProp.class));
	private final Composite<DeviceProp> d_smokeLinks = list(new Composite<>(Intl.intl("Smoke Detector Links"), DeviceProp.class));
	private final Composite<DeviceProp> d_sprinklerLinks = list(new Composite<>(Intl.intl("Sprinkler Links"), DeviceProp.class));
	private final Composite<DeviceProp> d_sprays = list(new Composite<>(Intl.intl("Nozzles"), DeviceProp.class));
	private final Composite<IPyroObject> d_hvac = list(new Composite<>(Intl.intl("HVAC"), IPyroObject.class));
	private final Composite<Isosurface> d_isosurfaces = list(new Composite<>(Intl.intl("Isosurfaces"), Isosurface.class));
	private final Composite<Profile> d_profiles = list(new Composite<>(Intl.intl("Profiles"), Profile.class));
	private final Composite<Slice> d_slices = list(new Composite<>(Intl.intl("Slices"), Slice.class));
	private final Composite<Slice> d_slices3d = list(new Composite<>(Intl.intl("3D Slices"), Slice.class));
	private final Composite<MeasureStat> d_statistics = list(new Composite<>(Intl.intl("Statistics"), MeasureStat.class));

	private final MaterialDB d_appearances = list(new MaterialDB());
	private final ViewList d_views = list(new ViewList());
	private final FloorManager d_floors = list(new FloorManager());

	/** The evacuation lists, by record type: PERS, EXIT, EVAC, ENTR, EVHO, DOOR, CORR, EVSS. */
	private final List<Composite<IPyroObject>> d_evac = new ArrayList<>();
	{
		for (String t : new String[] { "PERS", "EXIT", "EVAC", "ENTR", "EVHO", "DOOR", "CORR", "EVSS" }) {
			d_evac.add(list(new Composite<>(t, IPyroObject.class)));
		}
	}

	/** Whether the evacuation records are written; the import keeps them as additional records. */
	private boolean d_fdsEvacEnabled;

	private final SimParams d_simParams = new SimParams();

	private final BoundaryOutput d_boundaryOutput = new BoundaryOutput();

	private final Plot3d d_plot3d = new Plot3d();

	private RasterizationOptions d_rastOptions = new RasterizationOptions();

	/** The FDS records kept as text, written in the user section of the FDS file. */
	private String d_unprocessed = "";

	public PyroMod() {
		d_surfaces.addPredefined();
		d_simParams.getMisc().setSurfDefault(d_surfaces.get(PredefSurf.INERT));
	}

	private <C extends Composite<?>> C list(C c) {
		d_lists.add(c);
		c.setDomain(this);
		return c;
	}

	public Events getEvents() { return d_events; }

	/** The model's lists. */
	public List<Composite<?>> getLists() { return Collections.unmodifiableList(d_lists); }

	/** Holds the events back until the matching resumeUpdates; pauses nest. */
	public void pauseUpdates() {
		pauseUpdates(true);
	}

	/**
	 * Holds the events back until the matching resumeUpdates; pauses nest. Unless notify is set,
	 * the events of this pause are dropped, for a caller that sends its own at the end.
	 */
	public void pauseUpdates(boolean notify) {
		d_pauses.push(notify);
	}

	/** Ends a pause; the last one sends the events held back, once each. */
	public void resumeUpdates() {
		if (d_pauses.isEmpty()) return;
		if (!d_pauses.pop()) {
			d_pendingEvents.clear();
		}
		if (d_pauses.isEmpty() && !d_pendingEvents.isEmpty()) {
			Object[] evts = d_pendingEvents.toArray();
			d_pendingEvents.clear();
			d_events.changed(this, evts);
		}
	}

	/** Sends an event. */
	public void changedEvt(Object evt) {
		d_events.changed(this, new Object[] { evt });
	}

	/** The names used by the model's objects of the given type. */
	public Set<String> getNames(Class<? extends INamed> type) {
		Set<String> names = new LinkedHashSet<>();
		for (Composite<?> c : d_lists) {
			for (INamed n : c.flatten(type)) names.add(n.getName());
		}
		return names;
	}

	public String getUnprocessedRecords() { return d_unprocessed; }

	public void setUnprocessedRecords(String text) {
		d_unprocessed = text == null ? "" : text;
		changedEvt(EVT_MODEL_CHANGED);
	}

	public ExSpecList getExSpecList() { return d_specs; }
	public ReactionList getReactions() { return d_reactions; }
	public Composite<Grid> getGridManager() { return d_grids; }
	public Composite<Zone> getZoneMgr() { return d_zones; }
	public SurfaceList getSurfaceMgr() { return d_surfaces; }
	public Composite<BCMaterial> getMaterialMgr() { return d_materials; }
	public Composite<Particle> getPartList() { return d_particles; }
	/** The objects placed in the model: obstructions, holes, vents, initial regions, particle clouds. */
	public Composite<IPyroObject> getObstructions() { return d_objects; }
	public Composite<IDevice> getDevices() { return d_devices; }
	/** The controls, and the bridges that hand their signals on. */
	public Composite<IControl> getBridges() { return d_controls; }
	public Composite<DeviceProp> getHeatLinkModels() { return d_heatLinks; }
	public Composite<DeviceProp> getSmokeLinkModels() { return d_smokeLinks; }
	public Composite<DeviceProp> getSprinklerLinkModels() { return d_sprinklerLinks; }
	public Composite<DeviceProp> getSprayModels() { return d_sprays; }
	public Composite<IPyroObject> getHvacList() { return d_hvac; }
	public Composite<Isosurface> getIsofList() { return d_isosurfaces; }
	public Composite<Profile> getProfList() { return d_profiles; }
	public Composite<Slice> getSlcfList() { return d_slices; }
	public Composite<Slice> getSlcf3dList() { return d_slices3d; }
	public Composite<MeasureStat> getMsrStatMgr() { return d_statistics; }
	public SimParams getSimParams() { return d_simParams; }
	public BoundaryOutput getBoundaryOutput() { return d_boundaryOutput; }
	public Plot3d getPlot3d() { return d_plot3d; }
	public RasterizationOptions getRastOptions() { return d_rastOptions; }
	public MaterialDB getAppearances() { return d_appearances; }
	public ViewList getViews() { return d_views; }
	public FloorManager getFloorManager() { return d_floors; }
	public boolean getFdsEvacEnabled() { return d_fdsEvacEnabled; }

	public Composite<IPyroObject> getPersList() { return d_evac.get(0); }
	public Composite<IPyroObject> getExitList() { return d_evac.get(1); }
	public Composite<IPyroObject> getEvacList() { return d_evac.get(2); }
	public Composite<IPyroObject> getEntrList() { return d_evac.get(3); }
	public Composite<IPyroObject> getEvhoList() { return d_evac.get(4); }
	public Composite<IPyroObject> getDoorList() { return d_evac.get(5); }
	public Composite<IPyroObject> getCorrList() { return d_evac.get(6); }
	public Composite<IPyroObject> getEvssList() { return d_evac.get(7); }

	public void setRastOptions(RasterizationOptions options) {
		d_rastOptions = options;
		changedEvt(EVT_MODEL_CHANGED);
	}
}
