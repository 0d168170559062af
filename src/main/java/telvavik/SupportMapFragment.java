/*
 * The androidx counterpart of the framework map fragment. It creates a SurfaceView in onCreateView
 * and relays onStart, onResume and onStop to MapViewHelper with the control taken from the host
 * activity. The host must implement MapFragmentContainer. The host reference lives only between
 * onAttach and onDetach, so a control lookup outside that span yields null.
 */
package telvavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mivono.android.navigationsystem.MapViewHelper;

public final class SupportMapFragment extends Fragment
{	
	private MapFragmentContainer container = null;
	private SurfaceView surfaceView;

	private TelvaVikControl getTelvaVikControl()
	{
		return container != null ? container.getTelvaVikControl() : null;
	}
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        try 
        {
            // A failed cast is rethrown with a message naming MapFragmentContainer, so the wrong
            // host is reported at attach time.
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
		surfaceView = new SurfaceView(getActivity());
		
        return surfaceView;
    }
	
	@Override
    public void onDestroyView() 
	{        
		// Only defers to the superclass. The surface field keeps its last value until the next
		// onCreateView replaces it.
		super.onDestroyView();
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
		
		// super runs first, then the helper receives the current control, which is possibly null,
		// and the current surface.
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
