/*
 * Stand-in for thunderheadeng.gui.guiUtil (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.TypedProp;

/** Small helpers for building dialogs. */
public final class guiUtil {

    private guiUtil() {
    }

    /** The targets are enabled while the button is selected, as LinkStatus.link. */
    public static void link(AbstractButton button, Component... targets) {
        LinkStatus.link(button, targets);
    }

    /** A combo box of values, each shown by its name: value, name, value, name, ... */
    @SuppressWarnings("unchecked")
    public static <T> guiComboBox<T> newCombo(Object... valuesAndNames) {
        Map<Object, String> names = new LinkedHashMap<>();
        for (int i = 0; i + 1 < valuesAndNames.length; i += 2) names.put(valuesAndNames[i], (String) valuesAndNames[i + 1]);
        guiComboBox<T> combo = new guiComboBox<>((java.util.Collection<T>) names.keySet());
        combo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, names.getOrDefault(value, String.valueOf(value)),
                    index, selected, focus);
            }
        });
        return combo;
    }

    /**
     * Shows the preference held in props in the check box or combo box; a preference the set
     * doesn't hold shows its default when useDefaults is set, else leaves the control as it is.
     */
    public static <T> void loadPref(IPropertySet props, boolean useDefaults, Component control, TypedProp<T> prop) {
        T v = props.get(prop);
        if (v == null && useDefaults) v = prop.getDefault();
        if (v == null) return;
        if (control instanceof AbstractButton) ((AbstractButton) control).setSelected((Boolean) v);
        else ((guiComboBox<?>) control).setSelectedItem(v);
    }

    /**
     * The rendering preset buttons: Defaults loads the application's set into the controls,
     * Saved Settings the user's.
     */
    public static guiPanel getRenderPrefsBtns(Supplier<IPropertySet> appProps, Supplier<IPropertySet> userProps,
            Consumer<IPropertySet> load) {
        guiPanel pnl = new guiPanel(new FlowLayout(FlowLayout.CENTER));
        JButton defaults = new JButton("Defaults");
        defaults.addActionListener(e -> load.accept(appProps.get()));
        JButton saved = new JButton("Saved Settings");
        saved.addActionListener(e -> load.accept(userProps.get()));
        pnl.add(defaults);
        pnl.add(saved);
        return pnl;
    }
}
