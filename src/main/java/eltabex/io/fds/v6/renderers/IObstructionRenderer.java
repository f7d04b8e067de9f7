/*
 * Marks a renderer as handling obstructions by registering IObstruction as its type and exposing
 * per-obstruction index lists through getObstIxes.
 */
package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.IObstruction;

public interface IObstructionRenderer extends IFDS6Renderer
	{
	@Override
	default void getPyroTypes(Set<Class<? extends IPyroObject>> types)
		{
		types.add(IObstruction.class);
		}
	
	public Map<IObstruction,List<Integer>> getObstIxes();
	}
