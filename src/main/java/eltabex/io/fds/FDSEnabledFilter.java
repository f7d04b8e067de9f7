package eltabex.io.fds;

/** Accepts the objects written to the FDS file: those enabled, as {@link EnabledFilter} takes them. */
public class FDSEnabledFilter<T> extends EnabledFilter<T> {
}
