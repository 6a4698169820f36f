/*
 * Lets Java code deliver orientation callbacks to a managed implementation hosted by the
 * mono.android runtime. The static block registers the class with its native method table, the
 * constructor activates the managed peer, and each of the four callbacks passes its arguments
 * unchanged to a private native method bound through that table.
 */
package mono.com.evvivo.tools.listener;

public class OrientationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.evvivo.tools.listener.OrientationListener
{
	public static final String __md_methods;
	static {
		// Each entry holds a native method name, its JNI signature (for example (I)V takes one int
		// and returns void), a handler name and the managed type that supplies it.
		__md_methods = 
			"n_onAbsoluteDeviceOrientationChanged:(I)V:GetOnAbsoluteDeviceOrientationChanged_IHandler:Evvivo.Tools.Listener.IOrientationListenerInvoker, Evvivo.SDK\n" +
			"n_onCompassAccuracyChanged:(I)V:GetOnCompassAccuracyChanged_IHandler:Evvivo.Tools.Listener.IOrientationListenerInvoker, Evvivo.SDK\n" +
			"n_onDeviceAlignmentChanged:([FF)V:GetOnDeviceAlignmentChanged_arrayFFHandler:Evvivo.Tools.Listener.IOrientationListenerInvoker, Evvivo.SDK\n" +
			"n_onRelativeDeviceOrientationChanged:(I)V:GetOnRelativeDeviceOrientationChanged_IHandler:Evvivo.Tools.Listener.IOrientationListenerInvoker, Evvivo.SDK\n" +
			"";
		mono.android.Runtime.register ("Evvivo.Tools.Listener.IOrientationListenerImplementor, Evvivo.SDK", OrientationListenerImplementor.class, __md_methods);
	}


	public OrientationListenerImplementor ()
	{
		// Only a direct instance of this class activates a managed peer here; a subclass instance
		// skips this step.
		if (getClass () == OrientationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Evvivo.Tools.Listener.IOrientationListenerImplementor, Evvivo.SDK", "", this, new java.lang.Object[] {  });
	}


	public void onAbsoluteDeviceOrientationChanged (int p0)
	{
		n_onAbsoluteDeviceOrientationChanged (p0);
	}

	private native void n_onAbsoluteDeviceOrientationChanged (int p0);


	public void onCompassAccuracyChanged (int p0)
	{
		n_onCompassAccuracyChanged (p0);
	}

	private native void n_onCompassAccuracyChanged (int p0);


	public void onDeviceAlignmentChanged (float[] p0, float p1)
	{
		n_onDeviceAlignmentChanged (p0, p1);
	}

	private native void n_onDeviceAlignmentChanged (float[] p0, float p1);


	public void onRelativeDeviceOrientationChanged (int p0)
	{
		n_onRelativeDeviceOrientationChanged (p0);
	}

	private native void n_onRelativeDeviceOrientationChanged (int p0);

	/**
	 * Objects added here stay strongly reachable from Java until monodroidClearReferences empties
	 * the list, which is only created on the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
