package app.ipc;

/**
 * Holds the single telemetry constant and the array listing it.
 */
public abstract class TelemetryConstants {
	public static final F1.d_2 clientTelemetry = new F1.d_2("CLIENT_TELEMETRY", 1L);
	public static final F1.d_2[] all = {clientTelemetry};
}
