package eltabex.domain.rasterization;

/** Makes the FDS properties of the pieces an object is rasterized into. */
public interface IFDSObjProps {
}
