package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * ApiSchema is handed to the TelemetryCaller that TelemetryLifecycle builds.
 */
public class TelemetryConstants {

	// The telemetry API schema version.
	public static final String ApiSchema = "AV20180101";

}
