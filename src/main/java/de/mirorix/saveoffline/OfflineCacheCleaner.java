package de.mirorix.saveoffline;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deletes the files of one directory whose names start with one of the given prefixes or equal
 * one of the given names; also measures the size of a directory tree.
 */
public class OfflineCacheCleaner
{
	private final File directory;
	private final List<String> prefixes = new ArrayList<String>();
	private final List<String> fileNames = new ArrayList<String>();

	public OfflineCacheCleaner(File directory)
	{
		this.directory = directory;
	}

	public void addPrefix(String prefix)
	{
		prefixes.add(prefix);
	}

	public void addFileNames(String[] names)
	{
		fileNames.addAll(Arrays.asList(names));
	}

	/**
	 * @return the number of deleted files
	 */
	public int clean()
	{
		int deleted = 0;
		// listFiles gives null for a missing or unreadable directory; nothing is deleted then.
		File[] files = directory.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// Only plain files are deleted, never subdirectories; a failed delete is not
				// counted.
				if (file.isFile() && matches(file.getName()) && file.delete())
				{
					deleted++;
				}
			}
		}
		return deleted;
	}

	private boolean matches(String name)
	{
		// Exact names are checked first, then prefixes; one match is enough.
		if (fileNames.contains(name))
		{
			return true;
		}
		for (String prefix : prefixes)
		{
			if (name.startsWith(prefix))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @param file a file or directory, or null for the cleaner's directory
	 * @return the size in bytes of the file, or of all files below the directory
	 */
	public long sizeOf(File file)
	{
		File target = file != null ? file : directory;
		// A missing path is no file and lists as null, so it counts 0 bytes.
		if (target.isFile())
		{
			return target.length();
		}
		long size = 0;
		File[] children = target.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				// Recurses one level per subdirectory.
				size += sizeOf(child);
			}
		}
		return size;
	}
}
