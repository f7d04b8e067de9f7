package eltabex.mv.displays;

/**
 * The clipping of the model view to a region. Display settings may hand one to the objects they
 * show; the file writers show whole objects and hand none.
 */
public class ClippingManager {
}
