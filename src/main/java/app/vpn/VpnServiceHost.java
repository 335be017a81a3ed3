/*
 * Contract for a host that exposes a Service, can start and stop, and handles integer commands.
 */
package app.vpn;

import android.app.Service;

public interface VpnServiceHost {
	Service getService();

	void start();

	void stop();

	boolean handleCommand(int command);
}
