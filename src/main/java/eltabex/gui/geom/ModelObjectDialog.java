package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTabbedPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.AOneTimeTask;
import thunderheadeng.util.Pair;

/**
 * The properties of the selected objects of one type: the type's editor on the first tab, its
 * extra tabs, and, for geometry, a tab for each geometry editor that applies (the transform when
 * an object has one). OK checks the entries; apply then writes them into the objects.
 */
public class ModelObjectDialog extends guiDialog {

	private static final long serialVersionUID = 1L;

	/** The editor of one type of object, on the dialog's first tab. */
	public interface IEditor<T> {

		String getDialogTitle();

		Class<T> getType();

		/** Tabs shown after the first, by title. */
		List<Pair<String, guiPanel>> getExtraTabs();

		/** Adds the editor's fields to the first tab. */
		void add(ModelObjectDialog dlg, GridBagHelper helper);

		/** Whether the entries are valid, asking the user over parent where needed. */
		boolean validateData(Component parent, boolean continuous, boolean applyAll);

		/** Shows the objects' values; values that differ among them show as mixed. */
		void load(PyroMod domain, Collection<? extends T> objs);

		/** Writes the values shown into the objects; mixed values stay as each object has them. */
		void save(PyroMod domain, Collection<? extends T> objs);
	}

	private final PyroMod d_model;

	/**
	 * Held as IEditor<Object> so that d_objs, typed only as List<?>, can be handed back to the
	 * editor.
	 */
	private final IEditor<Object> d_editor;

	/**
	 * The list as given, not a copy. The editor and geometry editors save into these objects.
	 */
	private final List<?> d_objs;

	/** The objects as geometry sources; empty unless all of them are. */
	private final List<IPyroGeomSrc> d_srcs = new ArrayList<>();

	private final List<IGeomEditor<?>> d_geomEditors = new ArrayList<>();

	private final JTabbedPane d_tabs = new JTabbedPane();

	/**
	 * @param editor the type's editor, or null for the geometry tabs alone
	 * @param objs the objects edited, all of the editor's type
	 */
	@SuppressWarnings("unchecked")
	public <T> ModelObjectDialog(Window parent, PyroMod model, IEditor<T> editor, List<? extends T> objs) {
		super(parent, editor != null ? editor.getDialogTitle() : Intl.intl("Properties"), OK_BUTTON | CANCEL_BUTTON);
		d_model = model;
		// The cast isn't checked at run time. Every object in objs must be of the editor's type.
		d_editor = (IEditor<Object>) editor;
		d_objs = objs;
		if (editor != null) {
			guiPanel main = new guiPanel(new GridBagLayout());
			GridBagHelper helper = new GridBagHelper(main, true);
			editor.add(this, helper);
			helper.finalizeRows();
			d_tabs.addTab(Intl.intl("General"), main);
			for (Pair<String, guiPanel> tab : editor.getExtraTabs()) d_tabs.addTab(tab.v1, tab.v2);
			// Loaded once its fields have been added, so there is somewhere to show the values.
			editor.load(model, objs);
		}
		// allMatch holds for an empty list, and d_srcs then stays empty.
		if (objs.stream().allMatch(o -> o instanceof IPyroGeomSrc)) {
			for (Object o : objs) d_srcs.add((IPyroGeomSrc) o);
			// The transform tab is the only geometry editor, added only when
			// TransformEditor.isNeeded says so.
			if (TransformEditor.isNeeded(d_srcs)) d_geomEditors.add(new TransformEditor());
		}
		// Geometry tabs come after the editor's tabs, each loaded before it is added.
		for (IGeomEditor<?> g : d_geomEditors) {
			g.load(d_srcs);
			d_tabs.addTab(g.getGeomName(), g.getPanel());
		}
		getDialogPane().add(d_tabs);
	}

	/** Whether the dialog has anything to edit. */
	public boolean hasTabs() {
		return d_tabs.getTabCount() > 0;
	}

	@Override
	public boolean validateData(boolean warn, boolean inApply) {
		if (!super.validateData(warn, inApply)) return false;
		// The type's editor is checked before the geometry tabs. The first that fails stops the
		// rest.
		if (d_editor != null && !d_editor.validateData(this, false, true)) return false;
		for (IGeomEditor<?> g : d_geomEditors) {
			if (!g.validateData(d_srcs, warn, true)) {
				// The failing tab is brought to the front, so the user sees the entry that was
				// refused.
				d_tabs.setSelectedComponent(g.getPanel());
				return false;
			}
		}
		return true;
	}

	/** Writes the entries into the objects, as one task of the model (which can't be undone). */
	public void apply() {
		// Both saves run inside one task of the task manager.
		d_model.getTaskManager().exec(new AOneTimeTask() {
			@Override
			public void run() {
				// The type's editor saves before the geometry editors.
				if (d_editor != null) d_editor.save(d_model, d_objs);
				for (IGeomEditor<?> g : d_geomEditors) g.save(d_srcs);
			}
		}, getTitle());
	}
}
