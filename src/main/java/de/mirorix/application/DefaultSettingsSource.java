package de.mirorix.application;

/**
 * Takes the request settings from the app configuration.
 */
public class DefaultSettingsSource implements SettingsSource
{
}
