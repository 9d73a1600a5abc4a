package merlin;

import merlin.data.MerlinData;

/**
 * The application: holds the model data that its views edit.
 */
public class MerlinApp {
	private static MerlinApp s_app;

	private final MerlinData d_data;

	/** Makes the application for the data; it becomes the one getApp returns. */
	public MerlinApp(MerlinData data) {
		d_data = data;
		s_app = this;
	}

	public static MerlinApp getApp() {
		return s_app;
	}

	public MerlinData getData() {
		return d_data;
	}
}
