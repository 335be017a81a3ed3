/*
 * Declares the CLIENT_TELEMETRY feature at version 1, and an array that holds only it.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryConstants {
	public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);
	public static final Feature[] all = {clientTelemetry};
}
