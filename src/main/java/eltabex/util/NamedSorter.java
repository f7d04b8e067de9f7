package eltabex.util;

import java.util.Comparator;

import eltabex.domain.INamed;

/** Orders named objects by name, ignoring case first. */
public class NamedSorter implements Comparator<INamed> {

	@Override
	public int compare(INamed a, INamed b) {
		int c = a.getName().compareToIgnoreCase(b.getName());
		// Names equal but for case are ordered case-sensitively, so "a" and "A" always get the
		// same order. Names must not be null.
		return c != 0 ? c : a.getName().compareTo(b.getName());
	}
}
