package ctf;

/**
 * A battle class as the plugin knows it: its class, name and description, and the local ID that
 * PrefabManager gives it.
 */
final class Prefab<T>
{
	final String name;
	final String description;
	private final Class<T> prefabclass;
	int localid = -1;
	
	Prefab(Class<T> prefabclass, String name, String description)
	{
		this.prefabclass = prefabclass;
		this.name = name;
		this.description = description;
	}
	
	final int getPrefabLocalID()
	{
		return localid;
	}
	
	final Class<T> getPrefabClass()
	{
		return prefabclass;
	}
	
	/**
	 * A new instance of the class. A failure is thrown unchecked.
	 */
	final T initPrefab()
	{
		try
		{
			return prefabclass.getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException(new StringBuilder("Cannot create an instance of '").append(name).append("'.").toString(), e);
		}
	}
}
