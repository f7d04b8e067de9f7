package eltabex.gui.comboboxes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

import thunderheadeng.gui.guiComboBox;

/**
 * A combo box of model objects, shown by name. Its items are those of its source that pass the
 * filter, taken anew when the filter changes, when the list opens and when an item is selected,
 * so objects added to the model since appear.
 */
public class PyroComboBox<T extends IPyroObject> extends guiComboBox<T> {

	private static final long serialVersionUID = 1L;

	private final Supplier<? extends Collection<? extends T>> d_source;

	private Predicate<? super T> d_filter = t -> true;

	/**
	 * Set while the items are replaced, so the calls made meanwhile don't start another refresh.
	 */
	private boolean d_refreshing;

	protected PyroComboBox(Supplier<? extends Collection<? extends T>> source) {
		d_source = source;
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				// Named objects show their name, null shows blank, and anything else shows as its
				// text.
				Object text = value instanceof INamed ? ((INamed) value).getName() : value == null ? "" : value;
				return super.getListCellRendererComponent(list, text, index, selected, focus);
			}
		});
		addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				refresh();
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		// The items are taken at construction, so the box holds them before it is first opened.
		refresh();
	}

	/** Shows only the source's objects the filter accepts; the selection stays if it is one of them. */
	public void setFilter(Predicate<? super T> filter) {
		d_filter = filter;
		refresh();
	}

	@Override
	public void setSelectedItem(Object item) {
		// Refreshing first lets an object added to the source since the last refresh be selected.
		refresh();
		super.setSelectedItem(item);
	}

	/** Takes the items anew from the source when they differ from those shown. */
	private void refresh() {
		if (d_refreshing || d_source == null) return;
		List<T> items = new ArrayList<>();
		for (T t : d_source.get()) {
			if (d_filter.test(t)) items.add(t);
		}
		// Identity decides, not equals. The same objects in the same order leave the box
		// untouched, selection included.
		if (items.size() == getItemCount()) {
			int i = 0;
			while (i < items.size() && items.get(i) == getItemAt(i)) i++;
			if (i == items.size()) return;
		}
		d_refreshing = true;
		try {
			// The old selection is put back only when the same object is still among the items.
			T sel = getSelectedItem();
			removeAllItems();
			for (T t : items) addItem(t);
			// super's method, so selecting doesn't refresh again.
			if (items.stream().anyMatch(t -> t == sel)) super.setSelectedItem(sel);
		} finally {
			// Cleared in finally, so a failing source can't leave refresh switched off for good.
			d_refreshing = false;
		}
	}
}
