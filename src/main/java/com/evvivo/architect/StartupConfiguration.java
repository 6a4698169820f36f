package com.evvivo.architect;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents general properties needed for the {@link ArchitectView}.
 */
public class StartupConfiguration {

	/**
	 * Available features for {@link ArchitectView}.
	 * 
	 * In case of adding new feature add this feature to number which is a power of two, e.g 4, 8, 16, ...
	 *
	 */
	public interface Features {
		/**
		 * Bit flags combined with | and tested with &, for example (features & Tracking2D) != 0.
		 */
		int Geo = 1;
		int Tracking2D = 2;
	}

	/**
	 * The key of the activation.
	 */
	private final String key;
	/**
	 * Feature flags indicating which SDK-Components should be started. this is
	 * a Mask of the above indicated flags, so it need to have a combination of
	 * the above described features.
	 * 
	 * Default: (Geo | Tracking2D) = 0x03 = 3
	 */
	private final int features;
	/**
	 * Defines which camera should be used on startup.
	 * 
	 * Default: {@link CameraPosition#DEFAULT}
	 */
	private final CameraPosition cameraMode;

	/**
	 * The origin constants, which are known to the system, so all values which
	 * differ from the ones below will result the origin to fall
	 * back to {@link #ORIGIN_DEFAULT}(i.e. "native").
	 */

    /**
     * Origin of the WTC file to be loaded is marmalade.
     * 
     * @see StartupConfiguration#setOrigin(String)
     * @see StartupConfiguration#getOrigin()
     */
	public static final String ORIGIN_MARMALADE = "marmalade";

    /**
     * Origin of the WTC file to be loaded is Xamarin.
     * 
     * @see StartupConfiguration#setOrigin(String)
     * @see StartupConfiguration#getOrigin()
     */
	public static final String ORIGIN_XAMARIN = "xamarin";

    /**
     * Origin of the WTC file to be loaded is PhoneGap.
     * 
     * @see StartupConfiguration#setOrigin(String)
     * @see StartupConfiguration#getOrigin()
     */	
	public static final String ORIGIN_PHONEGAP = "phonegap";

    /**
     * Origin of the WTC file to be loaded is Titanium.
     * 
     * @see StartupConfiguration#setOrigin(String)
     * @see StartupConfiguration#getOrigin()
     */		
	public static final String ORIGIN_TITANIUM = "titanium";

    /**
     * Origin of the WTC file to be loaded is native.
     * 
     * @see StartupConfiguration#setOrigin(String)
     * @see StartupConfiguration#getOrigin()
     */		
	public static final String ORIGIN_DEFAULT = "native";

	/**
	 * The origin of the wtc to be loaded. can be one of
	 * {@link #ORIGIN_DEFAULT} {@link #ORIGIN_PHONEGAP}
	 * {@link #ORIGIN_MARMALADE} {@link #ORIGIN_TITANIUM}
	 * {@link #ORIGIN_XAMARIN}
	 */
	private String origin;

	/**
	 * Positions of the available cameras.
     * @see {@link StartupConfiguration#getCameraMode}
	 */
	public enum CameraPosition {
        /**
         * The default camera position
         */
        DEFAULT,
        /**
         * The front camera
         */
        FRONT,
        /**
         * The back camera
         */
        BACK
    }

	/**
	 * Returns the set origin or {@link #ORIGIN_DEFAULT} if none or an unknown
	 * one has been set
	 * 
	 * @return {@link StartupConfiguration#origin}
	 * @see StartupConfiguration#setOrigin(String)
	 */
	protected String getOrigin() {
		// A null or unrecognised origin is reported as "native", whatever setOrigin stored.
		return this.isKnownOrigin() ? this.origin : ORIGIN_DEFAULT;
	}

	/**
	 * Checks if the current origin is within the known origin list
	 * {@link #isKnownOrigin()}
	 * 
	 * @return true if the origin is in the list of known origins, false else
	 */
	private boolean isKnownOrigin() {
		final List<String> knownOrigins = new ArrayList<String>();
		knownOrigins.add(ORIGIN_PHONEGAP);
		knownOrigins.add(ORIGIN_TITANIUM);
		knownOrigins.add(ORIGIN_MARMALADE);
		knownOrigins.add(ORIGIN_XAMARIN);
		knownOrigins.add(ORIGIN_DEFAULT);

		// The match is exact and case-sensitive, so "PhoneGap" falls back to native.
		return this.origin != null && knownOrigins.contains(this.origin);
	}

	/**
	 * Sets the origin of the wtc from one of: {@link #ORIGIN_DEFAULT},
	 * {@link #ORIGIN_PHONEGAP}, {@link #ORIGIN_MARMALADE},
	 * {@link #ORIGIN_TITANIUM}, {@link #ORIGIN_XAMARIN}
	 * 
	 * @param origin
	 */
	public void setOrigin(final String origin) {
		// Stored unchecked. An invalid value is kept and hidden by getOrigin.
		this.origin = origin;
	}

	/**
	 * Constructor
	 * 
	 * @param key
	 *            The key of the activation.
	 */
	public StartupConfiguration(final String key) {
		// Defaults to Geo | Tracking2D with camera position DEFAULT.
		this(key, Features.Geo | Features.Tracking2D);
	}

	/**
	 * Start Constructor. Can be used to create {@link StartupConfiguration}
	 * and pass it to {@link ArchitectView}.
	 * 
	 * This method uses {@link CameraPosition#DEFAULT} as default value.
	 * 
	 * @param key
	 *            The {@link StartupConfiguration#key} of the activation.
	 * @param features
	 *            The {@link StartupConfiguration#features} which should be
	 *            activated. Has to be a mask of the above values.
	 */
	public StartupConfiguration(final String key, final int features) {
		this(key, features, CameraPosition.DEFAULT);
	}

	/**
	 * Start Constructor. Can be used to create {@link StartupConfiguration} and
	 * pass it to {@link ArchitectView}.
	 * 
	 * @param key
	 *            The {@link StartupConfiguration#key} of the activation.
	 * @param features
	 *            The {@link StartupConfiguration#features} which should be
	 *            activated. Has to be a mask of the above values.
	 * @param cameraMode
	 *            The {@link StartupConfiguration#cameraMode} how the camera is
	 *            initialized.
	 */
	public StartupConfiguration(final String key, final int features, final CameraPosition cameraMode) {
		// No validation. A null key, a zero feature mask or a null cameraMode is stored as given.
		this.key = key;
		this.features = features;
		this.cameraMode = cameraMode;
	}

	/**
	 * Returns the key of the activation.
     *
	 * @return {@link StartupConfiguration#key}
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * Returns the features which should be activated.
     *
	 * @return {@link StartupConfiguration#features}
	 */
	public int getFeatures() {
		return this.features;
	}

	/**
	 * Returns how the camera is initialized.
     *
	 * @return {@link StartupConfiguration#cameraMode}
	 */
	public CameraPosition getCameraMode() {
		return this.cameraMode;
	}
}
