package eltabex.domain.controls;

import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/** A control: its output follows, by its rule, the signals at its input. */
public interface IControl extends ISignalSource, ISignalSink {
}
