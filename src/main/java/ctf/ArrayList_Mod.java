package ctf;

import java.util.ArrayList;

/**
 * An ArrayList that hands out its elements through elementData.
 */
final class ArrayList_Mod<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 2861737426419380367L;
	
	final T elementData(int index)
	{
		return get(index);
	}
}
