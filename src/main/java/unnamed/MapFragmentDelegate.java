/*
 * Describes the binder-side contract of a map fragment running in another process. Its methods
 * mirror the fragment lifecycle (inflate, create, view creation, start, resume, pause, stop,
 * destroy) and must be driven in that order by the local fragment. Views and inflaters cross the
 * process boundary as IObjectWrapper, and every call can fail with RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Binder interface of a remote map fragment.
 */
public interface MapFragmentDelegate extends IInterface {
  /**
   * Returns the remote view wrapped, and it is meaningful only after onCreateView.
   */
  IObjectWrapper getView() throws RemoteException;

  boolean isReady() throws RemoteException;

  void onCreate(Bundle savedInstanceState) throws RemoteException;

  IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle savedInstanceState) throws RemoteException;

  void onDestroy() throws RemoteException;

  void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;

  void onLowMemory() throws RemoteException;

  void onPause() throws RemoteException;

  void onResume() throws RemoteException;

  void onSaveInstanceState(Bundle outState) throws RemoteException;

  /**
   * Hands the ready map to the callback, which may be called later rather than during this call.
   */
  void getMapAsync(OnMapReadyCallback callback) throws RemoteException;

  void onActivityCreated(Bundle savedInstanceState) throws RemoteException;

  void onDestroyView() throws RemoteException;

  void onStart() throws RemoteException;

  void onStop() throws RemoteException;

  void onRestart() throws RemoteException;
}
