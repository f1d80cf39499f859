package de.mirorix.application;

/**
 * Source of the settings that requests are built with.
 */
public interface SettingsSource
{
}
