package de.mirorix.application;

/**
 * Configuration of the navigation screens; nothing is configurable yet.
 */
public class NavigationConfig
{
}
