/*
 * Lets Java code register and unregister OrientationListener objects through a managed
 * implementation hosted by the mono.android runtime. The static block registers the native method
 * table before any constructor can run, and both public methods then pass the listener straight to
 * their native counterpart.
 */
package mono.com.evvivo.tools.listener;

public class OrientationRegisterListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.evvivo.tools.listener.OrientationRegisterListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_registerListener:(Lcom/evvivo/tools/listener/OrientationListener;)V:GetRegisterListener_Lcom_evvivo_tools_listener_OrientationListener_Handler:Evvivo.Tools.Listener.IOrientationRegisterListenerInvoker, Evvivo.SDK\n" +
			"n_unregisterListener:(Lcom/evvivo/tools/listener/OrientationListener;)V:GetUnregisterListener_Lcom_evvivo_tools_listener_OrientationListener_Handler:Evvivo.Tools.Listener.IOrientationRegisterListenerInvoker, Evvivo.SDK\n" +
			"";
		mono.android.Runtime.register ("Evvivo.Tools.Listener.IOrientationRegisterListenerImplementor, Evvivo.SDK", OrientationRegisterListenerImplementor.class, __md_methods);
	}


	public OrientationRegisterListenerImplementor ()
	{
		// A subclass instance fails this test and so does not activate this type's managed peer.
		if (getClass () == OrientationRegisterListenerImplementor.class)
			mono.android.TypeManager.Activate ("Evvivo.Tools.Listener.IOrientationRegisterListenerImplementor, Evvivo.SDK", "", this, new java.lang.Object[] {  });
	}


	public void registerListener (com.evvivo.tools.listener.OrientationListener p0)
	{
		n_registerListener (p0);
	}

	private native void n_registerListener (com.evvivo.tools.listener.OrientationListener p0);


	public void unregisterListener (com.evvivo.tools.listener.OrientationListener p0)
	{
		n_unregisterListener (p0);
	}

	private native void n_unregisterListener (com.evvivo.tools.listener.OrientationListener p0);

	/**
	 * Created on the first add; clearing keeps the list object but drops every reference it held.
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
