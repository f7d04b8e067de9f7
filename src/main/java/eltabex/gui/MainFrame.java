package eltabex.gui;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.TaskManager;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.CheckForUpdatesAction;
import eltabex.gui.actions.RunFDSAction;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.ImportFDSFile;
import eltabex.io.fds.v6.renderers.FDS6Renderer;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.util.PropertySet;

/**
 * The main window: the model's objects in a tree, by group, and the File and Edit menus.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The extension of model files. */
	public static final String MODEL_EXT = "ebx";

	private static final String[] MODEL_FILES = { MODEL_EXT, Intl.intl("EltaBex Models") };

	private static final String[] FDS_FILES = { "fds", Intl.intl("FDS Input Files") };

	private final EltaBex d_app;

	private final DefaultTreeModel d_treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());

	private final JTree d_tree = new JTree(d_treeModel);

	/** Rebuilds the tree when the model changes, and shows the selection a task asks for. */
	private final PyroMod.IListener d_listener = (src, evts) -> {
		// The model may report from another thread, and the tree must change only on the event
		// thread.
		if (SwingUtilities.isEventDispatchThread()) modelChanged(evts);
		else SwingUtilities.invokeLater(() -> modelChanged(evts));
	};

	private PyroMod d_model;

	/** The model's file, or null when it has none (new or imported). */
	private File d_file;

	/** The file the model was imported from, or null. */
	private File d_importedFrom;

	/** Saves the model to its file every interval while the Autosave preference is on (see updateAutosave). */
	private final Timer d_autosave = new Timer(0, e -> {
		// A model without a file isn't autosaved; a failed save is shown and the timer keeps
		// running.
		try {
			if (d_file != null) d_model.save(d_file);
		} catch (IOException ex) {
			showError(ex);
		}
	});

	public MainFrame(EltaBex app) {
		d_app = app;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setJMenuBar(createMenus());
		JScrollPane scroll = new JScrollPane(d_tree);
		scroll.setPreferredSize(new Dimension(360, 520));
		getContentPane().add(scroll);
		d_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click on a node opens the properties, not one on empty space.
				if (e.getClickCount() == 2 && d_tree.getPathForLocation(e.getX(), e.getY()) != null) showProperties();
			}
		});
		app.getMRUMenu().setOpener(this::openOrImport);
		setModel(app.getMediator());
		updateAutosave();
		pack();
		setLocationRelativeTo(null);
	}

	/** The tree of the model's objects. */
	public JTree getTree() {
		return d_tree;
	}

	private JMenuBar createMenus() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu(Intl.intl("File"));
		file.setMnemonic(KeyEvent.VK_F);
		item(file, Intl.intl("New"), KeyEvent.VK_N, this::newModel);
		item(file, Intl.intl("Open..."), KeyEvent.VK_O, () -> {
			File f = EltaBex.getFilenames().getOpenFile(this, d_file, MODEL_FILES);
			if (f != null) openOrImport(f);
		});
		item(file, Intl.intl("Save"), KeyEvent.VK_S, () -> save(false));
		item(file, Intl.intl("Save As..."), 0, () -> save(true));
		file.addSeparator();
		item(file, Intl.intl("Import FDS..."), 0, () -> {
			File f = EltaBex.getFilenames().getOpenFile(this, null, FDS_FILES);
			if (f != null) openOrImport(f);
		});
		item(file, Intl.intl("Export FDS..."), 0, () -> {
			File f = EltaBex.getFilenames().getSaveFile(this, withExtension("fds"), FDS_FILES);
			if (f != null) exportFDS(f);
		});
		file.addSeparator();
		file.add(d_app.getMRUMenu());
		file.addSeparator();
		item(file, Intl.intl("Preferences..."), 0, this::showPreferences);
		file.addSeparator();
		item(file, Intl.intl("Exit"), 0, this::dispose);
		bar.add(file);

		JMenu edit = new JMenu(Intl.intl("Edit"));
		edit.setMnemonic(KeyEvent.VK_E);
		JMenuItem undo = item(edit, Intl.intl("Undo"), KeyEvent.VK_Z, () -> d_model.getTaskManager().undo());
		JMenuItem redo = item(edit, Intl.intl("Redo"), KeyEvent.VK_Y, () -> d_model.getTaskManager().redo());
		edit.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				TaskManager tm = d_model.getTaskManager();
				// The texts name the task that Undo or Redo would run, as the menu opens.
				undo.setEnabled(tm.getUndoName() != null);
				undo.setText(Intl.intl("Undo") + (tm.getUndoName() != null ? " " + tm.getUndoName() : ""));
				redo.setEnabled(tm.getRedoName() != null);
				redo.setText(Intl.intl("Redo") + (tm.getRedoName() != null ? " " + tm.getRedoName() : ""));
			}

			@Override
			public void menuDeselected(MenuEvent e) {
				// Disabled items ignore their shortcuts, so both are enabled again once the menu
				// closes and Ctrl+Z and Ctrl+Y keep reaching the task manager.
				undo.setEnabled(true);
				redo.setEnabled(true);
			}

			@Override
			public void menuCanceled(MenuEvent e) {
				menuDeselected(e);
			}
		});
		bar.add(edit);

		JMenu model = new JMenu(Intl.intl("Model"));
		model.setMnemonic(KeyEvent.VK_M);
		item(model, Intl.intl("Edit Reactions..."), 0, () -> Actions.editReactions(d_model, null));
		item(model, Intl.intl("Set Active Reaction..."), 0, () -> Actions.setActiveReaction(d_model));
		item(model, Intl.intl("Edit Species..."), 0, () -> Actions.editSpecies(null));
		model.addSeparator();
		item(model, Intl.intl("Properties..."), 0, this::showProperties);
		bar.add(model);

		JMenu analysis = new JMenu(Intl.intl("Analysis"));
		analysis.setMnemonic(KeyEvent.VK_A);
		item(analysis, Intl.intl("Run FDS..."), 0, this::runFDS);
		bar.add(analysis);

		JMenu help = new JMenu(Intl.intl("Help"));
		help.setMnemonic(KeyEvent.VK_H);
		item(help, Intl.intl("Check for Updates..."), 0, () -> CheckForUpdatesAction.show(this));
		bar.add(help);
		return bar;
	}

	/** Analysis > Run FDS; a model without a file is saved first, as the FDS file goes beside it. */
	private void runFDS() throws IOException {
		// With no file, Save asks for one; cancelling leaves the file null and FDS doesn't run.
		if (d_file == null) save(false);
		if (d_file != null) new RunFDSAction(this, this::select).start(d_model, d_file);
	}

	/** Adds a menu item that runs the action, reporting its failure; key is its Ctrl shortcut, or 0. */
	private JMenuItem item(JMenu menu, String text, int key, IAction action) {
		JMenuItem item = new JMenuItem(text);
		if (key != 0) item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(e -> {
			try {
				action.run();
			} catch (Exception ex) {
				showError(ex);
			}
		});
		menu.add(item);
		return item;
	}

	/** A menu's action. */
	private interface IAction {
		void run() throws Exception;
	}

	private void showError(Exception e) {
		e.printStackTrace();
		// The class name stands in when the exception has no message.
		String msg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getSimpleName();
		JOptionPane.showMessageDialog(this, msg, Intl.intl("Error"), JOptionPane.ERROR_MESSAGE);
	}

	/** The model's file, or the file it was imported from, with the extension given; null for neither. */
	private File withExtension(String ext) {
		File f = d_file != null ? d_file : d_importedFrom;
		if (f == null) return null;
		String name = f.getName();
		// dot > 0 keeps a name that starts with a dot whole; "house.fds" with "ebx" gives
		// "house.ebx".
		int dot = name.lastIndexOf('.');
		return new File(f.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + ext);
	}

	/** Makes the model the one shown and edited. */
	private void setModel(PyroMod model) {
		// The old model no longer rebuilds this tree.
		if (d_model != null) d_model.getEvents().removeListener(d_listener);
		d_model = model;
		d_app.setMediator(model);
		model.getEvents().addListener(d_listener);
		updateTree();
	}

	/** Shows a new, empty model. */
	public void newModel() {
		d_file = null;
		d_importedFrom = null;
		setModel(new PyroMod());
	}

	/** Opens the file: a model file, or an FDS input file (.fds), which is imported; a failure is reported. */
	public void openOrImport(File f) {
		try {
			if (f.getName().toLowerCase().endsWith(".fds")) importFDS(f);
			else openFile(f);
		} catch (Exception e) {
			showError(e);
		}
	}

	/** Opens a model file in place of the model, first copying it to <name>.bak when the preferences ask for a backup. */
	public void openFile(File f) throws IOException {
		if (PyroPrefs.getBoolean(PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN)) {
			// The backup is made before reading and replaces an earlier one; "plan.ebx" gives
			// "plan.ebx.bak".
			Files.copy(f.toPath(), new File(f.getPath() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PyroMod m = new PyroMod(false);
		try (EltaBexObjectInputStream is = new EltaBexObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			// A file from a newer revision is refused before its objects are read.
			if (is.isNewer()) {
				throw new IOException(String.format(Intl.intl("This file was created with %s, which is newer\nthan this program supports."),
					"EltaBex " + is.getRevision()));
			}
			m.openModel(is, true);
			if (!is.getWarnings().isEmpty()) showReport(Intl.intl("Open Warnings"), is.getWarnings().prepareReport());
		}
		// The current model is replaced only once the file is read whole; a failure leaves it as
		// it was.
		d_file = f;
		d_importedFrom = null;
		setModel(m);
		d_app.getMRUMenu().addFile(f);
	}

	/**
	 * Imports an FDS input file as a new model, in place of the model.
	 *
	 * @return false when the user cancelled at the warnings
	 */
	public boolean importFDS(File f) throws Exception {
		PyroMod m = new PyroMod();
		// On cancel at the warnings nothing changes.
		if (!ImportFDSFile.readFDSFile(this, null, f.getPath(), m, true)) return false;
		// An imported model has no file, so Save asks for one; the FDS file names the title and
		// offers the default file names.
		d_file = null;
		d_importedFrom = f;
		setModel(m);
		d_app.getMRUMenu().addFile(f);
		return true;
	}

	/** Saves the model to its file, asking for one when it has none or when asked to. */
	private void save(boolean saveAs) throws IOException {
		File f = d_file;
		if (saveAs || f == null) f = EltaBex.getFilenames().getSaveFile(this, withExtension(MODEL_EXT), MODEL_FILES);
		if (f != null) saveFile(f);
	}

	/** Saves the model to the file, which becomes the model's. */
	public void saveFile(File f) throws IOException {
		d_model.save(f);
		d_file = f;
		d_importedFrom = null;
		d_app.getMRUMenu().addFile(f);
		// Rebuilt for the title, which shows the new file's name.
		updateTree();
	}

	/** Writes the model as an FDS input file, with the side files the Results preferences ask for. */
	public void exportFDS(File f) throws IOException {
		new FDS6Renderer(d_model, d_app.getFDSRenderProps()).renderFile(f);
	}

	/** Opens Preferences; OK saves the values, and autosave follows them at once. */
	public void showPreferences() {
		PreferencesDialog dlg = new PreferencesDialog(PropertySet::new, PyroPrefs::instance);
		if (dlg.doModal() == guiDialog.RESULT_OK) {
			dlg.saveData();
			updateAutosave();
		}
	}

	/** Starts autosave with the interval of the preferences (in seconds), or stops it, as they say. */
	private void updateAutosave() {
		// Seconds to milliseconds, e.g. 2.5 gives 2500; the initial delay is the same, so the
		// first save comes one interval after a restart.
		int ms = (int) (PyroPrefs.getDouble(PyroPrefs.PREF_AUTOSAVE_INTERVAL) * 1000);
		d_autosave.setInitialDelay(ms);
		d_autosave.setDelay(ms);
		// Restart also starts the countdown over when the interval changed.
		if (PyroPrefs.getBoolean(PyroPrefs.PREF_USEAUTOSAVE)) d_autosave.restart();
		else d_autosave.stop();
	}

	/** Closes the window; autosave stops with it. */
	@Override
	public void dispose() {
		// A running Timer keeps firing after the window closes unless stopped.
		d_autosave.stop();
		super.dispose();
	}

	private void showReport(String title, String report) {
		JTextArea text = new JTextArea(report, 20, 80);
		text.setEditable(false);
		JOptionPane.showMessageDialog(this, new JScrollPane(text), title, JOptionPane.WARNING_MESSAGE);
	}

	/** The model objects selected in the tree. */
	public List<Object> getSelection() {
		List<Object> sel = new ArrayList<>();
		TreePath[] paths = d_tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath p : paths) {
				Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
				// Groups aren't selections; only their members are.
				if (o instanceof IPyroObject && !(o instanceof Composite)) sel.add(o);
			}
		}
		return sel;
	}

	/** Selects the tree's nodes of the objects, and shows the first. */
	public void select(Collection<?> objs) {
		TreePath[] paths = paths(objs);
		d_tree.setSelectionPaths(paths);
		if (paths.length > 0) d_tree.scrollPathToVisible(paths[0]);
	}

	/** The paths of the tree's nodes of the objects. */
	private TreePath[] paths(Collection<?> objs) {
		List<TreePath> paths = new ArrayList<>();
		Enumeration<?> nodes = ((DefaultMutableTreeNode) d_treeModel.getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
			// Matched by identity; every node of a listed object is taken, in depth-first order.
			if (objs.stream().anyMatch(o -> o == n.getUserObject())) paths.add(new TreePath(n.getPath()));
		}
		return paths.toArray(new TreePath[0]);
	}

	/** Opens the properties of the objects selected in the tree. */
	public void showProperties() {
		Actions.showProperties(this, d_model, getSelection());
	}

	private void modelChanged(Object[] evts) {
		updateTree();
		for (Object e : evts) {
			if (e instanceof SelectTask.Selection) select(((SelectTask.Selection) e).objs);
		}
	}

	/** Rebuilds the tree from the model's lists that hold objects, keeping the groups open that were and the selection. */
	private void updateTree() {
		List<Object> sel = getSelection();
		File f = d_file != null ? d_file : d_importedFrom;
		setTitle("EltaBex" + (f != null ? " - " + f.getName() : ""));
		// Open groups are remembered by path text, as the nodes are all rebuilt; a renamed group
		// comes back closed.
		Set<String> open = new HashSet<>();
		for (int i = 0; i < d_tree.getRowCount(); i++) {
			if (d_tree.isExpanded(i)) open.add(d_tree.getPathForRow(i).toString());
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Intl.intl("Model"));
		for (Composite<?> c : d_model.getLists()) {
			// Empty lists are left out of the tree.
			if (!c.getMembers().isEmpty()) root.add(node(c));
		}
		d_treeModel.setRoot(root);
		for (int i = 0; i < d_tree.getRowCount(); i++) {
			TreePath p = d_tree.getPathForRow(i);
			// The root, a path of one, is always open.
			if (p.getPathCount() == 1 || open.contains(p.toString())) d_tree.expandRow(i);
		}
		// The selection comes back for objects still in the model.
		d_tree.setSelectionPaths(paths(sel));
	}

	private static DefaultMutableTreeNode node(IPyroObject obj) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(obj) {
			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return obj instanceof INamed ? ((INamed) obj).getName() : String.valueOf(obj);
			}
		};
		if (obj instanceof Composite) {
			for (IPyroObject m : ((Composite<?>) obj).getMembers()) n.add(node(m));
		}
		return n;
	}
}
