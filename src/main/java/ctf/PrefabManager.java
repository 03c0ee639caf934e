package ctf;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the battle classes; a class's local ID is its place in the order they were added.
 */
final class PrefabManager<T>
{
	private final ArrayList<Prefab<T>> prefabs = new ArrayList<Prefab<T>>();
	private Prefab<T> defaultprefab;
	
	/**
	 * Gives each prefab the next local ID and prints it.
	 */
	final void addAll(List<Prefab<T>> list)
	{
		for(Prefab<T> p : list)
		{
			p.localid = prefabs.size();
			prefabs.add(p);
			System.out.println(new StringBuilder(" - [").append(p.localid).append("] ").append(p.name).append(": ").append(p.description).toString());
		}
	}
	
	final Prefab<T> getPrefabByID(int id)
	{
		return id >= 0 && id < prefabs.size() ? prefabs.get(id) : null;
	}
	
	final Prefab<T> getPrefabByName(String name)
	{
		for(Prefab<T> p : prefabs)
		{
			if(p.name.equals(name))
				return p;
		}
		return null;
	}
	
	final Prefab<T> getPrefabByInstance(T instance)
	{
		for(Prefab<T> p : prefabs)
		{
			if(p.getPrefabClass() == instance.getClass())
				return p;
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	final Prefab<T>[] getPrefabArray()
	{
		return prefabs.toArray(new Prefab[prefabs.size()]);
	}
	
	final int getPrefabCount()
	{
		return prefabs.size();
	}
	
	final void setDefaultPrefab(Prefab<T> prefab)
	{
		defaultprefab = prefab;
	}
	
	final Prefab<T> getDefaultPrefab()
	{
		return defaultprefab;
	}
	
	final void clear()
	{
		prefabs.clear();
		defaultprefab = null;
	}
}
