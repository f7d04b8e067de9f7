package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSource;

/** A device (FDS DEVC): it measures, and its output can drive objects and controls. */
public interface IDevice extends ISignalSource {
}
