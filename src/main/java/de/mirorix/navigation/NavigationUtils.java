package de.mirorix.navigation;

/**
 * Reads the parts of a navigation uri such as "menu://dynamicMenu/12?source_ids=a,b&regions=7".
 */
public class NavigationUtils
{
	/**
	 * @return the uri without its query and without a trailing "/"
	 */
	public static String normalize(String uri)
	{
		int q = uri.indexOf('?');
		String result = q >= 0 ? uri.substring(0, q) : uri;
		return result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
	}

	/**
	 * @return the text after "?", or null if the uri has no query
	 */
	public static String getQuery(String uri)
	{
		int q = uri.indexOf('?');
		return q >= 0 ? uri.substring(q + 1) : null;
	}

	public static String[] getSourceIds(String uri)
	{
		return getListParam(uri, "source_ids");
	}

	public static String[] getRegions(String uri)
	{
		return getListParam(uri, "regions");
	}

	private static String[] getListParam(String uri, String name)
	{
		String query = getQuery(uri);
		if (query != null)
		{
			for (String param : query.split("&"))
			{
				// The length check turns an empty value such as "regions=" into null rather than
				// an array with one empty string. Only the first matching parameter counts, so
				// "source_ids=a,b" gives {"a", "b"}.
				if (param.startsWith(name + "=") && param.length() > name.length() + 1)
				{
					return param.substring(name.length() + 1).split(",");
				}
			}
		}
		return null;
	}
}
