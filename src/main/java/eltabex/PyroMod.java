package eltabex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import eltabex.domain.tasks.TaskManager;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.view.ViewList;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;
import eltabex.io.PyroDataContainer;

import thunderheadeng.util.NameGenerator;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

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
		/**
		 * events holds the event objects sent together, such as the EVT_ strings.
		 */
		void changed(Object source, Object[] events);
	}

	/** The model's event channel. */
	public class Events {

		/**
		 * A copy-on-write list lets a listener add or remove listeners while it is being told of
		 * events.
		 */
		private final List<IListener> d_listeners = new CopyOnWriteArrayList<>();

		public void addListener(IListener l) { d_listeners.add(l); }

		public void removeListener(IListener l) { d_listeners.remove(l); }

		/** Tells the listeners of the events, or keeps them for the end of a pause. */
		public void changed(Object source, Object[] events) {
			// While any pause is open, events are only collected, with each event kept once.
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

	/**
	 * The insertion order is kept, so resume sends the events in the order they first came.
	 */
	private final Set<Object> d_pendingEvents = new LinkedHashSet<>();

	/**
	 * The order of d_lists is the order that takeObjects reads the fields back in. A new list must
	 * go in the same place in both.
	 */
	private final List<Composite<?>> d_lists = new ArrayList<>();

	/* The lists, in this order in d_lists; opening a model file puts its lists in their place (takeObjects). */
	private ExSpecList d_specs = list(new ExSpecList());
	/**
	 * Field initialisers run in textual order, so this order is the order of d_lists: specs at 0,
	 * through floors at 22.
	 */
	private ReactionList d_reactions = list(new ReactionList());
	private Composite<Grid> d_grids = list(new Composite<>(Intl.intl("Meshes"), Grid.class));
	private Composite<Zone> d_zones = list(new Composite<>(Intl.intl("Pressure Zones"), Zone.class));
	private SurfaceList d_surfaces = list(new SurfaceList());
	private Composite<BCMaterial> d_materials = list(new Composite<>(Intl.intl("Materials"), BCMaterial.class));
	private Composite<Particle> d_particles = list(new Composite<>(Intl.intl("Particles"), Particle.class));
	private Composite<IPyroObject> d_objects = list(new Composite<>(Intl.intl("Model"), IPyroObject.class));
	private Composite<IDevice> d_devices = list(new Composite<>(Intl.intl("Devices"), IDevice.class));
	private Composite<IControl> d_controls = list(new Composite<>(Intl.intl("Controls"), IControl.class));
	private Composite<DeviceProp> d_heatLinks = list(new Composite<>(Intl.intl("Heat Detector Links"), DeviceProp.class));
	private Composite<DeviceProp> d_smokeLinks = list(new Composite<>(Intl.intl("Smoke Detector Links"), DeviceProp.class));
	private Composite<DeviceProp> d_sprinklerLinks = list(new Composite<>(Intl.intl("Sprinkler Links"), DeviceProp.class));
	private Composite<DeviceProp> d_sprays = list(new Composite<>(Intl.intl("Nozzles"), DeviceProp.class));
	private Composite<IPyroObject> d_hvac = list(new Composite<>(Intl.intl("HVAC"), IPyroObject.class));
	private Composite<Isosurface> d_isosurfaces = list(new Composite<>(Intl.intl("Isosurfaces"), Isosurface.class));
	private Composite<Profile> d_profiles = list(new Composite<>(Intl.intl("Profiles"), Profile.class));
	private Composite<Slice> d_slices = list(new Composite<>(Intl.intl("Slices"), Slice.class));
	private Composite<Slice> d_slices3d = list(new Composite<>(Intl.intl("3D Slices"), Slice.class));
	private Composite<MeasureStat> d_statistics = list(new Composite<>(Intl.intl("Statistics"), MeasureStat.class));

	private MaterialDB d_appearances = list(new MaterialDB());
	private ViewList d_views = list(new ViewList());
	private FloorManager d_floors = list(new FloorManager());

	/** The evacuation lists, by record type: PERS, EXIT, EVAC, ENTR, EVHO, DOOR, CORR, EVSS. */
	private final List<Composite<IPyroObject>> d_evac = new ArrayList<>();
	{
		// The evacuation lists follow floors, at 23 to 30 of d_lists. getPersList and the getters
		// after it read them by index, 0 to 7.
		for (String t : new String[] { "PERS", "EXIT", "EVAC", "ENTR", "EVHO", "DOOR", "CORR", "EVSS" }) {
			d_evac.add(list(new Composite<>(t, IPyroObject.class)));
		}
	}

	/** Whether the evacuation records are written; the import keeps them as additional records. */
	private boolean d_fdsEvacEnabled;

	/**
	 * The settings objects are not in d_lists. write adds them after the lists.
	 */
	private SimParams d_simParams = new SimParams();

	private BoundaryOutput d_boundaryOutput = new BoundaryOutput();

	private Plot3d d_plot3d = new Plot3d();

	private RasterizationOptions d_rastOptions = new RasterizationOptions();

	/** The FDS records kept as text, written in the user section of the FDS file. */
	private String d_unprocessed = "";

	/** Whether the model keeps searches of its geometry, such as which holes cut which obstructions. */
	private boolean d_geomSearchesEnabled = true;

	public PyroMod() {
		this(true);
	}

	/**
	 * @param predefined whether the model starts with the surfaces FDS defines, INERT the default
	 *            surface; a model that is filled from a file needs none
	 */
	public PyroMod(boolean predefined) {
		// The predefined surfaces must exist before INERT is looked up as the default surface.
		if (predefined) {
			d_surfaces.addPredefined();
			d_simParams.getMisc().setSurfDefault(d_surfaces.get(PredefSurf.INERT));
		}
	}

	/**
	 * This runs during field initialisation, so each list has this model as its domain before the
	 * constructor body runs.
	 */
	private <C extends Composite<?>> C list(C c) {
		d_lists.add(c);
		c.setDomain(this);
		return c;
	}

	public Events getEvents() { return d_events; }

	/**
	 * Declared after the lists, so the task manager is made once every list exists.
	 */
	private final TaskManager d_tasks = new TaskManager(this);

	/** Runs the tasks that change the model, for Edit > Undo and Redo. */
	public TaskManager getTaskManager() { return d_tasks; }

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
		// A resume with no pause open is ignored.
		if (d_pauses.isEmpty()) return;
		// A pause without notify clears every collected event, including those collected under
		// outer pauses.
		if (!d_pauses.pop()) {
			d_pendingEvents.clear();
		}
		// Events go out only when the outermost pause ends. The set is cleared before sending, so
		// events raised by listeners are sent at once.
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

	/**
	 * The names used by the model's objects of the given type; its generateName numbers the
	 * type's name (as Intl gives the class name) until it is free.
	 */
	public NameGenerator getNames(Class<? extends INamed> type) {
		// Every list is searched, so a name taken anywhere in the model is never handed out again
		// for this type.
		NameGenerator names = new NameGenerator(" ", Intl.intl(type.getSimpleName()));
		for (Composite<?> c : d_lists) {
			for (INamed n : c.flatten(type)) names.add(n.getName());
		}
		return names;
	}

	public String getUnprocessedRecords() { return d_unprocessed; }

	public void setUnprocessedRecords(String text) {
		// Null is stored as "", so getUnprocessedRecords never returns null.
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

	/** Whether the model keeps searches of its geometry (holes cutting obstructions). */
	public boolean areGeomSearchesEnabled() { return d_geomSearchesEnabled; }

	/** Sets whether the model keeps searches of its geometry; a host that cuts no holes needs none. */
	public void updateGeomSearchesEnabled(boolean enabled) {
		d_geomSearchesEnabled = enabled;
	}

	/**
	 * Saves the model: the file header, then one container holding the model's lists, its
	 * simulation settings and its additional records. The file is replaced only once all is
	 * written.
	 */
	public void save(File file) throws IOException {
		// The temporary file sits beside the target, for example "x" becomes "x.tmp". On failure
		// it is deleted and the old file is left as it was.
		File tmp = new File(file.getPath() + ".tmp");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
			write(out);
		} catch (IOException | RuntimeException e) {
			tmp.delete();
			throw e;
		}
		// The existing file is replaced only once the write and close above have succeeded.
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Writes the model as a model file to the stream: the header, then the container. */
	public void write(OutputStream out) throws IOException {
		// The container holds the lists in d_lists order, then the simulation settings, the
		// boundary output and Plot3d.
		List<IPyroObject> objs = new ArrayList<>(d_lists);
		Collections.addAll(objs, d_simParams, d_boundaryOutput, d_plot3d);
		EltaBexObjectOutputStream os = new EltaBexObjectOutputStream(out);
		os.writeObject(new PyroDataContainer(objs, d_unprocessed));
		// The stream is flushed but not closed, since it belongs to the caller. save closes its
		// own.
		os.flush();
	}

	/**
	 * Reads the model from a stream whose header has been read and accepted (see
	 * {@link EltaBexObjectInputStream#canOpenVersion()}); the file's lists and settings replace the
	 * model's, and objects that have no place in the model are reported in the stream's warnings.
	 *
	 * @param notify whether the model's listeners are told of the change
	 * @throws IOException if the file can't be read, or its version can't be opened
	 */
	public void openModel(EltaBexObjectInputStream is, boolean notify) throws IOException {
		// The version is checked before anything is read from the container.
		if (!is.canOpenVersion()) {
			throw new IOException(String.format(Intl.intl("Model files of version %d can't be opened here."), is.getVersion()));
		}
		PyroDataContainer c = is.readContainer();
		// The pause starts after the read, so a failed read leaves no pause open. finally ends the
		// pause even when takeObjects throws.
		pauseUpdates(notify);
		try {
			takeObjects(c.getObjects(), c.getUnprocessedRecords(), null, is.getWarnings());
		} finally {
			resumeUpdates();
		}
	}

	/** Carries the objects of a model read by the 2012 reader into this model; see {@link #takeObjects}. */
	public void fromLegacy(String source, eltabex.legacy_2012_1.PyroMod legacy, WarningReport<Warning> wr) {
		// This runs without a pause, so the change event from setUnprocessedRecords goes out at
		// once.
		takeObjects(legacy.getObjects(), legacy.getUnprocessedRecords(), source, wr);
	}

	/** Carries the objects of a model read by the 2006 reader into this model; see {@link #takeObjects}. */
	public void fromLegacy(String source, eltabex.legacy_2006_2.PyroMod legacy, WarningReport<Warning> wr) {
		takeObjects(legacy.getObjects(), legacy.getUnprocessedRecords(), source, wr);
	}

	/**
	 * Puts objects read from a file in the model: each list takes the place of the model's list of
	 * its class and name, and the simulation settings theirs; the additional records replace the
	 * model's. Any other object is left out with a warning row.
	 *
	 * @param source what the warnings name as the objects' origin (a file), or null
	 */
	@SuppressWarnings("unchecked")
	private void takeObjects(Collection<?> objs, String unprocessed, String source, WarningReport<Warning> wr) {
		// Each list the file lacks keeps the model's current one. Each object the model has no
		// place for becomes a warning row.
		for (Object o : objs) {
			int i = indexOfList(o);
			if (i >= 0) {
				((Composite<?>) o).setDomain(this);
				d_lists.set(i, (Composite<?>) o);
			} else if (o instanceof SimParams) {
				d_simParams = (SimParams) o;
			} else if (o instanceof BoundaryOutput) {
				d_boundaryOutput = (BoundaryOutput) o;
			} else if (o instanceof Plot3d) {
				d_plot3d = (Plot3d) o;
			} else {
				// The row names the class, plus the object's name when it has one. It is prefixed
				// with "source: " when a source is given.
				String name = (o == null ? "null" : o.getClass().getSimpleName()) + (o instanceof INamed ? " " + ((INamed) o).getName() : "");
				wr.add(new Warning(source == null ? name : source + ": " + name,
					Intl.intl("The object has no place in this version's model."), Intl.intl("Left out.")));
			}
		}
		// The fields are read back from d_lists by position. The generic casts are unchecked, so a
		// position out of step assigns the wrong list of the same class without any error.
		int i = 0;
		d_specs = (ExSpecList) d_lists.get(i++);
		d_reactions = (ReactionList) d_lists.get(i++);
		d_grids = (Composite<Grid>) d_lists.get(i++);
		d_zones = (Composite<Zone>) d_lists.get(i++);
		d_surfaces = (SurfaceList) d_lists.get(i++);
		d_materials = (Composite<BCMaterial>) d_lists.get(i++);
		d_particles = (Composite<Particle>) d_lists.get(i++);
		d_objects = (Composite<IPyroObject>) d_lists.get(i++);
		d_devices = (Composite<IDevice>) d_lists.get(i++);
		d_controls = (Composite<IControl>) d_lists.get(i++);
		d_heatLinks = (Composite<DeviceProp>) d_lists.get(i++);
		d_smokeLinks = (Composite<DeviceProp>) d_lists.get(i++);
		d_sprinklerLinks = (Composite<DeviceProp>) d_lists.get(i++);
		d_sprays = (Composite<DeviceProp>) d_lists.get(i++);
		d_hvac = (Composite<IPyroObject>) d_lists.get(i++);
		d_isosurfaces = (Composite<Isosurface>) d_lists.get(i++);
		d_profiles = (Composite<Profile>) d_lists.get(i++);
		d_slices = (Composite<Slice>) d_lists.get(i++);
		d_slices3d = (Composite<Slice>) d_lists.get(i++);
		d_statistics = (Composite<MeasureStat>) d_lists.get(i++);
		d_appearances = (MaterialDB) d_lists.get(i++);
		d_views = (ViewList) d_lists.get(i++);
		d_floors = (FloorManager) d_lists.get(i++);
		for (int k = 0; k < d_evac.size(); k++) {
			// The evacuation lists come last, at 23 to 30, in the order of d_evac.
			d_evac.set(k, (Composite<IPyroObject>) d_lists.get(i++));
		}
		// This sends the model change event, which openModel's pause holds back or drops.
		setUnprocessedRecords(unprocessed);
	}

	/** The index in d_lists of the model's list of the object's class and name, or -1. */
	private int indexOfList(Object o) {
		for (int i = 0; i < d_lists.size(); i++) {
			Composite<?> c = d_lists.get(i);
			// Name and member type are compared too, since many lists share a class. "Slices" and
			// "3D Slices" are both Composite of Slice, and four lists hold DeviceProp.
			if (o != null && o.getClass() == c.getClass() && c.getName().equals(((Composite<?>) o).getName())
				&& c.getMemberType() == ((Composite<?>) o).getMemberType()) return i;
		}
		return -1;
	}

	public void setRastOptions(RasterizationOptions options) {
		d_rastOptions = options;
		// Every replacement sends a change event, even when the options are equal.
		changedEvt(EVT_MODEL_CHANGED);
	}
}
