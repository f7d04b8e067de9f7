package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.AWriteablePyroObject;
import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/**
 * Manages the members of a group of the model: the members in a list, the editor of the one
 * selected beside it, and the actions as buttons. An edit is committed when another member is
 * selected, before an action and on OK; Cancel drops an edit not committed.
 */
public class ManagerDlg<T extends IPyroObject, C extends Composite<T>> extends guiDialog implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/** The members of a group, shown by name. */
	public class ObjList extends JList<T> {

		private static final long serialVersionUID = 1L;

		private final DefaultListModel<T> d_items = new DefaultListModel<>();

		ObjList() {
			setModel(d_items);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setCellRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
					return super.getListCellRendererComponent(list, name(value), index, selected, focus);
				}
			});
		}

		public int getSelectedIx() {
			return getSelectedIndex();
		}

		public T getItem(int ix) {
			return d_items.get(ix);
		}

		/** Shows the group's members, keeping the selected one when it still is a member. */
		public void updateModelView(Composite<? extends T> group) {
			T sel = getSelectedValue();
			// the dialog's own list reports the outcome once, not each step of the refill
			boolean own = d_list == this && !d_updating;
			if (own) d_updating = true;
			try {
				d_items.clear();
				for (T t : group.flatten()) d_items.addElement(t);
				select(sel);
			} finally {
				if (own) d_updating = false;
			}
			// One event for the whole refill, covering rows 0 to size - 1; Math.max keeps the
			// range at 0 for an empty list.
			if (own) valueChanged(new ListSelectionEvent(this, 0, Math.max(0, d_items.size() - 1), false));
		}

		/** Selects the object, or nothing when it isn't listed. */
		public void select(T obj) {
			for (int i = 0; i < d_items.size(); i++) {
				if (d_items.get(i) == obj) {
					setSelectedIndex(i);
					ensureIndexIsVisible(i);
					return;
				}
			}
			clearSelection();
		}
	}

	private final ObjList d_list = new ObjList();

	private final guiPanel d_buttons = new guiPanel(new GridLayout(0, 1, 0, 6));

	private final guiPanel d_editorPane = new guiPanel(new BorderLayout());

	private C d_mgr;

	private IEditor<T> d_editor;

	/** The member the editor shows. */
	private T d_current;

	/** Set while the list is refilled, when its selection events are not the user's. */
	private boolean d_updating;

	public ManagerDlg(Window parent, String title, boolean modal) {
		super(parent, title, OK_BUTTON | CANCEL_BUTTON);
		if (!modal) setModalityType(ModalityType.MODELESS);
		JScrollPane scroll = new JScrollPane(d_list);
		scroll.setPreferredSize(new Dimension(180, 320));
		guiPanel left = new guiPanel(new BorderLayout(0, 6));
		left.add(scroll, BorderLayout.CENTER);
		left.add(d_buttons, BorderLayout.SOUTH);
		getDialogPane().add(left, BorderLayout.WEST);
		getDialogPane().add(d_editorPane, BorderLayout.CENTER);
		d_list.addListSelectionListener(this);
	}

	/** Shows the group's members with the editor and the actions, the given member selected (null: the first). */
	public void init(C mgr, IEditor<T> editor, Action[] actions, T sel) {
		d_mgr = mgr;
		d_editor = editor;
		d_buttons.removeAll();
		for (Action a : actions) d_buttons.add(new JButton(a));
		d_editorPane.removeAll();
		d_editorPane.add(editor.getEditorPanel(), BorderLayout.CENTER);
		// Cleared first, so the refill below commits nothing of the group shown before.
		d_current = null;
		editor.init(null);
		d_list.updateModelView(mgr);
		// With no member given and an empty group, the selection is cleared and the editor stays
		// empty.
		if (sel == null && !mgr.flatten().isEmpty()) sel = mgr.flatten().get(0);
		d_list.select(sel);
	}

	public ObjList getList() {
		return d_list;
	}

	/** The group managed. */
	public C getManager() {
		return d_mgr;
	}

	/** Commits the edit of the member shown, if it was changed; false when its entries aren't valid. */
	public boolean preSave() {
		// Nothing to commit when no member is shown or it has left the group (deleted, or removed
		// by an undo).
		if (d_current == null || d_editor == null || !d_mgr.contains(d_current)) return true;
		guiPanel pnl = d_editor.getEditorPanel();
		if (!pnl.isModified()) return true;
		if (!pnl.validateData(true, true)) return false;
		d_editor.commit(d_current);
		d_list.repaint();
		return true;
	}

	/** Shows the member selected in the editor, once the edit of the one shown is committed. */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Only settled selections count, and none while the list is refilled or reset below.
		if (e.getValueIsAdjusting() || d_updating) return;
		T sel = d_list.getSelectedValue();
		if (sel == d_current) return;
		// Invalid entries keep their member shown: the list goes back to it with the flag set, so
		// that reselect doesn't come back here.
		if (!preSave()) {
			d_updating = true;
			d_list.select(d_current);
			d_updating = false;
			return;
		}
		d_current = sel;
		d_editor.init(sel);
	}

	/** OK commits the edit shown. */
	@Override
	public boolean validateData(boolean warn, boolean inApply) {
		return preSave();
	}

	/**
	 * Deletes the member as a task of the model: each object that uses it takes the replacement
	 * (null: nothing) in its place first.
	 */
	public void delete(T obj, T repl) {
		PyroMod model = d_mgr.getDomain();
		SelectTask task = new SelectTask(model);
		// The users switch to the replacement before the member is removed.
		for (IDirectDependent u : getUsers(model, obj)) {
			Task t = u.taskReplaceDep(obj, repl);
			if (t != null) task.addTask(t);
		}
		// an active reaction goes back active when the delete is undone
		if (obj instanceof Reaction && ((Reaction) obj).isActive()) {
			task.addTask(((ReactionList) obj.getParent()).taskClearActiveReaction((Reaction) obj));
		}
		// The group is taken now so undo puts the member back in the same one.
		Composite<?> group = obj.getParent();
		task.addTask(new AUndoableTask() {
			@Override
			public void run() {
				group.remove(obj);
			}

			@Override
			public void undo() {
				group.add(obj);
			}
		});
		model.getTaskManager().exec(task, Intl.intl("Delete") + " " + name(obj));
		d_list.updateModelView(d_mgr);
	}

	/** The model's objects that use the object. */
	public static List<IDirectDependent> getUsers(PyroMod model, IPyroObject obj) {
		// The snapshot covers every object of every list, so users in any group are found.
		DepSnapshot snap = new DepSnapshot();
		for (Composite<?> c : model.getLists()) {
			for (IPyroObject o : c.flatten(IPyroObject.class)) snap.takeSnapshot(o);
		}
		Set<IDirectDependent> users = Collections.newSetFromMap(new IdentityHashMap<>());
		List<IDirectDependent> out = new ArrayList<>();
		for (Dependency d : snap.getDependents(obj)) {
			// A use of the object by itself is skipped; the identity set lists a user once even
			// when it uses the object in several places, in first-found order.
			if (d.source != obj && users.add((IDirectDependent) d.source)) out.add((IDirectDependent) d.source);
		}
		return out;
	}

	/** The members that can take the object's place in all its users; null, when listed, stands for nothing. */
	public List<T> getReplacements(T obj, List<IDirectDependent> users) {
		Set<T> options = new LinkedHashSet<>();
		// Null goes first so "(nothing)" is the first choice; each user then drops what it can't
		// take, leaving the choices all users accept.
		options.add(null);
		for (T t : d_mgr.flatten()) {
			if (t != obj) options.add(t);
		}
		for (IDirectDependent u : users) u.removeInvalidReplacements(obj, options);
		return new ArrayList<>(options);
	}

	/** The object's name, or its text when it has none; "" for null. */
	static String name(Object o) {
		return o instanceof INamed ? ((INamed) o).getName() : o == null ? "" : o.toString();
	}

	/** Deletes the selected member; when others use it, asks what takes its place. */
	public class DeleteAction extends guiAction {

		private static final long serialVersionUID = 1L;

		public DeleteAction() {
			super(Intl.intl("Delete"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			T obj = d_list.getSelectedValue();
			if (obj == null) return;
			List<IDirectDependent> users = getUsers(d_mgr.getDomain(), obj);
			T repl = null;
			if (!users.isEmpty()) {
				List<T> options = getReplacements(obj, users);
				String usedBy = users.stream().map(ManagerDlg::name).collect(Collectors.joining(", "));
				// Every choice was dropped, so the member stays.
				if (options.isEmpty()) {
					showMessageBox(String.format(Intl.intl("%s can't be deleted: %s use it, and nothing can take its place."), name(obj), usedBy));
					return;
				}
				String[] labels = new String[options.size()];
				for (int i = 0; i < labels.length; i++) labels[i] = options.get(i) == null ? Intl.intl("(nothing)") : name(options.get(i));
				Object c = JOptionPane.showInputDialog(ManagerDlg.this,
					String.format(Intl.intl("%s is used by %s.\nWhat takes its place?"), name(obj), usedBy),
					Intl.intl("Delete"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
				// The input dialog returns null on Cancel.
				if (c == null) return;
				repl = options.get(java.util.Arrays.asList(labels).indexOf(c));
			}
			delete(obj, repl);
		}
	}

	/**
	 * Copies members between the model and the library, a model file in the user's settings
	 * folder that holds the members kept for other models.
	 */
	public class LibraryAction extends guiAction {

		private static final long serialVersionUID = 1L;

		private final Class<T> d_type;

		public LibraryAction(Class<T> type) {
			super(Intl.intl("Library") + "...");
			d_type = type;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A pending edit is committed first, so a copy to the library carries it; invalid
			// entries stop the action.
			if (!preSave()) return;
			try {
				PyroMod lib = loadLibrary();
				Composite<T> libList = findList(lib, d_type);
				ObjList modelObjs = new ObjList(), libObjs = new ObjList();
				modelObjs.updateModelView(d_mgr);
				libObjs.updateModelView(libList);
				guiDialog dlg = new guiDialog(ManagerDlg.this, Intl.intl("Library"), OK_BUTTON);
				JButton toLib = new JButton(Intl.intl("Copy to Library") + " >");
				toLib.addActionListener(ev -> {
					for (T t : modelObjs.getSelectedValuesList()) toLibrary(t, lib);
					libObjs.updateModelView(libList);
				});
				JButton toModel = new JButton("< " + Intl.intl("Copy to Model"));
				toModel.addActionListener(ev -> {
					for (T t : libObjs.getSelectedValuesList()) toModel(t);
					modelObjs.updateModelView(d_mgr);
				});
				guiPanel btns = new guiPanel(new GridLayout(0, 1, 0, 6));
				btns.add(toLib);
				btns.add(toModel);
				guiPanel pane = new guiPanel(new GridLayout(1, 3, 6, 0));
				pane.add(new JScrollPane(modelObjs));
				pane.add(btns);
				pane.add(new JScrollPane(libObjs));
				dlg.getDialogPane().add(pane);
				dlg.doModal();
			} catch (IOException ex) {
				showMessageBox(Intl.intl("The library can't be read or written:") + "\n" + ex.getLocalizedMessage());
			}
		}

		/** Copies a member into the library, in place of one of its name, and saves the library. */
		public void toLibrary(T obj, PyroMod lib) {
			Composite<T> libList = findList(lib, d_type);
			// A library member of the same name is replaced. Library changes run directly, not
			// through the task manager, so they never enter the model's undo.
			T old = libList.get(name(obj));
			if (old != null) libList.remove(old);
			T copy = copy(obj);
			SelectTask task = new SelectTask(lib);
			addNeeded(copy, lib, task, Collections.newSetFromMap(new IdentityHashMap<>()));
			task.addTask(new AddTask<>(libList, copy));
			task.run();
			try {
				saveLibrary(lib);
			} catch (IOException ex) {
				showMessageBox(Intl.intl("The library can't be written:") + "\n" + ex.getLocalizedMessage());
			}
		}

		/** Copies a member of the library into the model, as a task, named anew if the name is taken. */
		public T toModel(T libObj) {
			PyroMod model = d_mgr.getDomain();
			T copy = copy(libObj);
			if (copy instanceof INamed) {
				INamed n = (INamed) copy;
				// A taken name is made unique before the copy is added.
				n.setName(model.getNames(n.getClass()).generateValidName(n.getName()));
			}
			SelectTask task = new SelectTask(model, copy);
			addNeeded(copy, model, task, Collections.newSetFromMap(new IdentityHashMap<>()));
			task.addTask(new AddTask<>(d_mgr, copy));
			model.getTaskManager().exec(task, Intl.intl("Copy from Library"));
			d_list.updateModelView(d_mgr);
			return copy;
		}
	}

	/** The library file: library.ebx in the user's settings folder. */
	public static File getLibraryFile() {
		// For example <home>/.eltabex/library.ebx.
		return new File(System.getProperty("user.home"), ".eltabex" + File.separator + "library." + MainFrame.MODEL_EXT);
	}

	/** The library, empty when its file doesn't exist yet. */
	public static PyroMod loadLibrary() throws IOException {
		PyroMod lib = new PyroMod(false);
		File f = getLibraryFile();
		if (f.isFile()) {
			try (EltaBexObjectInputStream is = new EltaBexObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
				lib.openModel(is, false);
			}
		}
		return lib;
	}

	public static void saveLibrary(PyroMod lib) throws IOException {
		File f = getLibraryFile();
		// The settings folder is made on the first save.
		f.getParentFile().mkdirs();
		lib.save(f);
	}

	/** The model's list of the type. */
	@SuppressWarnings("unchecked")
	static <M extends IPyroObject> Composite<M> findList(PyroMod model, Class<?> type) {
		for (Composite<?> c : model.getLists()) {
			// A list whose member type is IPyroObject itself would match any type, so it is
			// skipped; the first match wins.
			if (c.getMemberType() != IPyroObject.class && c.getMemberType().isAssignableFrom(type)) return (Composite<M>) c;
		}
		return null;
	}

	/**
	 * A copy of the object, with copies of the objects it uses, out of any group (a copy of the
	 * group of a used object stays behind it, so addNeeded can tell it was a member).
	 */
	@SuppressWarnings("unchecked")
	static <M> M copy(M obj) {
		// Serializing and reading back copies the whole graph the object reaches; objects shared
		// inside it stay shared in the copy. A failure comes out as IllegalStateException.
		Object src = obj instanceof AWriteablePyroObject ? ((AWriteablePyroObject) obj).clone() : obj;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			try (ObjectOutputStream os = new ObjectOutputStream(buf)) {
				os.writeObject(src);
			}
			try (ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray()))) {
				return (M) is.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes a copied object use the model's objects: each object it uses that was a member of a
	 * group is replaced by the model's of the same name, or, when the model has none, added to
	 * the model's group of its type by the task (with what it uses in turn). Objects used that
	 * were in no group stay the copy's own.
	 */
	static void addNeeded(IPyroObject obj, PyroMod model, SelectTask task, Set<IPyroObject> added) {
		if (!(obj instanceof IDirectDependent)) return;
		DepList deps = new DepList(obj);
		((IDirectDependent) obj).takeDepSnapshot(deps);
		for (Dependency d : deps.getDependencies()) {
			IPyroObject used = d.target;
			// A used object in no group is the copy's own and stays; one in a group is matched to
			// the model's list for its class.
			Composite<IPyroObject> group = used.getParent() == null ? null : findList(model, used.getClass());
			// The added set stops cycles and keeps an object shared by several users from being
			// added twice.
			if (group == null || added.contains(used)) continue;
			IPyroObject same = used instanceof INamed ? group.get(((INamed) used).getName()) : null;
			if (same != null) {
				// The model already has one of that name, so the copy switches to it at once,
				// outside the task, as the copy isn't in the model yet.
				Task t = ((IDirectDependent) obj).taskReplaceDep(used, same);
				if (t != null) t.run();
			} else {
				added.add(used);
				// Added before its own needs are added by the recursion.
				task.addTask(new AddTask<>(group, used));
				addNeeded(used, model, task, added);
			}
		}
	}
}
