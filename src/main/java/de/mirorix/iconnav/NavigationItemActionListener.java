/*
 * Callbacks for the edit and delete controls of a navigation list row.
 */
package de.mirorix.iconnav;

import de.mirorix.navigation.NavigationItem;

/**
 * Item action listener
 */
public interface NavigationItemActionListener
{
	public void onEdit(NavigationItem item);

	public void onDelete(NavigationItem item);
}
