package de.mirorix.application;

/**
 * What saving content offline may do: enabled, no storage limit, free choice of directory.
 */
public class OfflineConfig
{
	public boolean isEnabled()
	{
		return true;
	}

	public boolean isSaveOfflineEnabled()
	{
		return true;
	}

	public boolean isDownloadBlocked()
	{
		return false;
	}

	public boolean hasStorageLimit()
	{
		return false;
	}

	/**
	 * These values only matter when hasStorageLimit is true, which it never is here, so both stay
	 * 0.
	 */
	public long getStorageLimit()
	{
		return 0;
	}

	public long getStorageThreshold()
	{
		return 0;
	}

	public boolean isDirectorySelectionEnabled()
	{
		return true;
	}
}
