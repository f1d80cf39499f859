package de.mirorix.application;

import android.content.Context;

import de.mirorix.formatting.AddressFormatter;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.maps.MapHelper;
import de.mirorix.routing.RoutingClient;

/**
 * The app's shared helpers as fragments reach them: formatters, address formatting, map helper,
 * routing client.
 */
public class AppServices {

	/**
	 * Only the context is kept. Each getter asks for or builds its helper on every call, so a
	 * caller that needs one repeatedly should keep the result.
	 */
	private final Context context;

	public AppServices(Context context) {
		this.context = context;
	}

	public FormatterFactory getFormatter() {
		return FormatterFactory.forContext(context);
	}

	public AddressFormatter getAddressFormatter() {
		return AddressFormatter.create(context);
	}

	public MapHelper getMapHelper() {
		return new MapHelper(context);
	}

	public RoutingClient getRoutingClient() {
		return new RoutingClient();
	}
}
