/*
 * A framework Fragment that shows a bare SurfaceView as its view. It forwards onStart, onResume
 * and onStop to MapViewHelper, together with that surface and the control obtained from the host
 * activity. The host must implement MapFragmentContainer. The link to it is set in onAttach and
 * cleared in onDetach, so outside that window the helper receives a null control.
 */
package telvavik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import mivono.android.navigationsystem.MapViewHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class MapFragment extends Fragment 
{	
	private MapFragmentContainer container;
	private SurfaceView surfaceView;
	
	private TelvaVikControl getTelvaVikControl()
	{
		// Returns null while detached. It also returns whatever the host gives back, which may be
		// null.
		return container != null ? container.getTelvaVikControl() : null;		
	}
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time, with a message naming
        // the required interface, rather than later at first use.
        try 
        {
            container = (MapFragmentContainer) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString()+ " must implement MapFragmentContainer");
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Each view creation replaces the stored surface, so the lifecycle calls always use the
		// most recently created one.
		surfaceView = new SurfaceView(getActivity());
		
        return surfaceView;
    }
	
	@Override
    public void onDetach() 
	{        
		super.onDetach();
        container = null;
    }

	@Override
	public void onResume()
	{
		super.onResume();
		
		MapViewHelper.onResume(getTelvaVikControl(), surfaceView);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		MapViewHelper.onStart(getTelvaVikControl(), surfaceView);
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		MapViewHelper.onStop(getTelvaVikControl(), surfaceView);
	}	
}
